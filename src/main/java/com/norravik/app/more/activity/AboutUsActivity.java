/*
 * Shows the about screen: a back label that closes the activity, a fixed title, and a line with
 * the app name and installed version from getVersion. sendSystemTime separately packs the current
 * local date, time and a Monday-first weekday into a 17-byte packet. It fills the packet's last
 * byte from RoverGlobal's getAddValue and writes the packet through the shared RoverGlobal
 * connection only while connectFlag is set.
 */
package com.norravik.app.more.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;

import java.util.Calendar;
import java.util.TimeZone;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_about_us_layout);
        initView();
    }
    
    
    /**
     * 向设备发送当前的系统时间
     * 
     */
    public void sendSystemTime(){
        // The leading bytes are fixed as given. Slots 8 to 15 are filled below with date, time and
        // weekday, and the last slot with the getAddValue result.
        byte[] bytes = { (byte) 0xc0, 0x0a, 0x11, 0x01, 0x20, 0x00,
                0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00 };
        Calendar c = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        c.setTimeZone(tz);
        // The year is split high byte first over two slots: 2000 is 0x07D0, so slot 8 gets 0x07
        // and slot 9 gets 0xD0.
        bytes[8] = (byte) (c.get(Calendar.YEAR) >> 8);
        bytes[9] = (byte) (c.get(Calendar.YEAR) % 256);
        // Calendar months run 0 to 11, so adding one stores January as 1 and December as 12.
        bytes[10] = (byte) (c.get(Calendar.MONTH) + 1);
        bytes[11] = (byte) (c.get(Calendar.DAY_OF_MONTH));
        bytes[12] = (byte) (c.get(Calendar.HOUR_OF_DAY));
        bytes[13] = (byte) (c.get(Calendar.MINUTE));
        bytes[14] = (byte) (c.get(Calendar.SECOND));
        // Map Calendar's Sunday-first week to Monday = 1 ... Sunday = 7
        int week = c.get(Calendar.DAY_OF_WEEK);
        if (1 == week) {
            week = 7;
        } else if (2 == week) {
            week = 1;
        } else if (3 == week) {
            week = 2;
        } else if (4 == week) {
            week = 3;
        } else if (5 == week) {
            week = 4;
        } else if (6 == week) {
            week = 5;
        } else if (7 == week) {
            week = 6;
        }
        bytes[15] = (byte) week;

        // This runs only after every field is written, and getAddValue receives the whole array
        // with its full length of 17.
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(
                bytes, bytes.length);
        // When connectFlag is false the packet is built and then dropped without being sent.
        if (RoverGlobal.getInstance().connectFlag)
            RoverGlobal.getInstance().connect.write(bytes);
    }

    
    private void initView(){
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        TextView s_name = (TextView) findViewById(R.id.textView_content);
        s_name.setText(R.string.about_us);
        TextView about_us_tv_version = (TextView) findViewById(R.id.about_us_tv_version);
        about_us_tv_version.setText(getVersion());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_back:
            finish();
            break;

        default:
            break;
        }
    }
    
    
    /**
     * Returns the app name followed by two spaces, V and the installed versionName. If the package
     * lookup or anything in the try block throws, it returns the app name alone.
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
