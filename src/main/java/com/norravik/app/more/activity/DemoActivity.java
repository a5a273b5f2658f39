/*
 * Lists five demo entries and a back label that closes the screen. Each entry opens one feature
 * screen (manual, cloudy, lighting, sunrise or timer) with the string extra DisplayMode set to the
 * value DisplayMode. initView reuses one item layout per entry: it finds the icon and name views
 * inside each row, hides the icon and sets the row's label. onClick dispatches on the tapped row's
 * id, and only the timer entry changes the launch transition. getVersion builds the app name and
 * version string the same way as the about screen.
 */
package com.norravik.app.more.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.app.cloudy.activity.CloudyActivity;
import com.norravik.app.lighting.activity.LightingActivity;
import com.norravik.app.manual.activity.ManualActivity;
import com.norravik.app.sunrise.activity.SunriseActivity;
import com.norravik.app.timer.activity.TimerActivity;
import com.norravik.base.BaseActivity;

public class DemoActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_demo_layout);
        initView();
    }
    
    private void initView(){
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        TextView s_name = (TextView) findViewById(R.id.textView_content);
        s_name.setText(R.string.show_function);
        
        // Every row holds the same child ids, so the icon and name are searched inside the row
        // container. A search across the whole activity would return only the first match.
        RelativeLayout most_demo_manual = (RelativeLayout)findViewById(R.id.most_demo_manual);
        ImageView most_demo_manual_image = (ImageView)most_demo_manual.findViewById(R.id.iv_icom_pic);
        // GONE removes the icon from the layout so the name can take its space. These same lookup,
        // hide and label steps repeat for every entry below.
        most_demo_manual_image.setVisibility(View.GONE);
        TextView most_demo_manual_name = (TextView)most_demo_manual.findViewById(R.id.most_tv_name);
        most_demo_manual_name.setText(R.string.most_demo_manual);
        most_demo_manual.setOnClickListener(this);
        
        RelativeLayout most_demo_cloudy = (RelativeLayout)findViewById(R.id.most_demo_cloudy);
        ImageView most_demo_cloudy_image = (ImageView)most_demo_cloudy.findViewById(R.id.iv_icom_pic);
        most_demo_cloudy_image.setVisibility(View.GONE);
        TextView most_demo_cloudy_name = (TextView)most_demo_cloudy.findViewById(R.id.most_tv_name);
        most_demo_cloudy_name.setText(R.string.most_demo_cloudy);
        most_demo_cloudy.setOnClickListener(this);
        
        RelativeLayout most_demo_lighting = (RelativeLayout)findViewById(R.id.most_demo_lighting);
        ImageView most_demo_lighting_image = (ImageView)most_demo_lighting.findViewById(R.id.iv_icom_pic);
        most_demo_lighting_image.setVisibility(View.GONE);
        TextView most_demo_lighting_name = (TextView)most_demo_lighting.findViewById(R.id.most_tv_name);
        most_demo_lighting_name.setText(R.string.most_demo_lighting);
        most_demo_lighting.setOnClickListener(this);
        
        RelativeLayout most_demo_sunrise = (RelativeLayout)findViewById(R.id.most_demo_sunrise);
        ImageView most_demo_sunrise_image = (ImageView)most_demo_sunrise.findViewById(R.id.iv_icom_pic);
        most_demo_sunrise_image.setVisibility(View.GONE);
        TextView most_demo_sunrise_name = (TextView)most_demo_sunrise.findViewById(R.id.most_tv_name);
        most_demo_sunrise_name.setText(R.string.most_demo_sunrise);
        most_demo_sunrise.setOnClickListener(this);
        
        RelativeLayout most_demo_timer = (RelativeLayout)findViewById(R.id.most_demo_timer);
        ImageView most_demo_timer_image = (ImageView)most_demo_timer.findViewById(R.id.iv_icom_pic);
        most_demo_timer_image.setVisibility(View.GONE);
        TextView most_demo_timer_name = (TextView)most_demo_timer.findViewById(R.id.most_tv_name);
        most_demo_timer_name.setText(R.string.most_demo_timer);
        most_demo_timer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.most_demo_cloudy:
            Intent cloudyIntent = new Intent(this, CloudyActivity.class);
            // All five launches pass this same key and value, so a new demo entry should pass the
            // identical pair.
            cloudyIntent.putExtra("DisplayMode", "DisplayMode");
            startActivity(cloudyIntent);
            break;
            
        case R.id.most_demo_lighting:
            Intent lightingIntent = new Intent(this, LightingActivity.class);
            lightingIntent.putExtra("DisplayMode", "DisplayMode");
            startActivity(lightingIntent);
            break;
            
        case R.id.most_demo_manual:
            Intent manualIntent = new Intent(this, ManualActivity.class);
            manualIntent.putExtra("DisplayMode", "DisplayMode");
            startActivity(manualIntent);
            break;
            
        case R.id.most_demo_sunrise:
            Intent sunriseIntent = new Intent(this, SunriseActivity.class);
            sunriseIntent.putExtra("DisplayMode", "DisplayMode");
            startActivity(sunriseIntent);
            break;
            
        case R.id.most_demo_timer:
            Intent timerIntent = new Intent(this, TimerActivity.class);
            timerIntent.putExtra("DisplayMode", "DisplayMode");
            // Only the timer launch sets FLAG_ACTIVITY_NO_ANIMATION. It then calls
            // overridePendingTransition with slide_in_left as both the enter and exit animation, a
            // call that has to come right after startActivity.
            timerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(timerIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left);
            break;

        case R.id.tv_back:
            finish();
            break;
        default:
            break;
        }
    }

    
    /**
     * Builds the same text as the about screen's version line: app name, two spaces, V and
     * versionName, or the app name alone if the lookup throws.
     */
    public String getVersion() {
        String returnstring = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = "  V" + info.versionName;
            returnstring = this.getString(R.string.app_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            returnstring = this.getString(R.string.app_name);
        }
        return returnstring;
    }

}
