/*
 * Lets the user switch seven weekly flags on and off and hands the result back to the activity
 * that started it. onCreate reads the seven boolean extras into fields and shows a check image for
 * each flag that is true. Each row tap flips one flag together with its image. The back label
 * writes all seven flags into the launching intent and returns it with RESULT_OK. The fields are
 * the only state, so the values returned are whatever the last taps left.
 */
package com.norravik.app.cloudy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;

public class RepeatDayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row containers act as tap targets, and onClick tells them apart by view id.
     */
    private RelativeLayout rl_every_week_1;
    private RelativeLayout rl_every_week_2;
    private RelativeLayout rl_every_week_3;
    private RelativeLayout rl_every_week_4;
    private RelativeLayout rl_every_week_5;
    private RelativeLayout rl_every_week_6;
    private RelativeLayout rl_every_week_7;
    /**
     * Each week_N flag must match the visibility of cb_every_week_N, so any code that changes one
     * has to update the other in the same step.
     */
    private boolean week_1;
    private boolean week_2;
    private boolean week_3;
    private boolean week_4;
    private boolean week_5;
    private boolean week_6;
    private boolean week_7;
    /**
     * Check marks use INVISIBLE rather than GONE, so they keep their space and the rows do not
     * shift when a flag is toggled.
     */
    private ImageView cb_every_week_1;
    private ImageView cb_every_week_2;
    private ImageView cb_every_week_3;
    private ImageView cb_every_week_4;
    private ImageView cb_every_week_5;
    private ImageView cb_every_week_6;
    private ImageView cb_every_week_7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_day_layout);

        // The views must be looked up before the visibility calls below, because those calls would
        // hit null fields otherwise.
        initview();

        // A missing extra falls back to false, so a launch with no extras starts with all seven
        // days cleared.
        week_7 = getIntent().getBooleanExtra("week_7", false);
        week_1 = getIntent().getBooleanExtra("week_1", false);
        week_2 = getIntent().getBooleanExtra("week_2", false);
        week_3 = getIntent().getBooleanExtra("week_3", false);
        week_4 = getIntent().getBooleanExtra("week_4", false);
        week_5 = getIntent().getBooleanExtra("week_5", false);
        week_6 = getIntent().getBooleanExtra("week_6", false);

        cb_every_week_7.setVisibility(week_7 ? View.VISIBLE : View.INVISIBLE);
        cb_every_week_1.setVisibility(week_1 ? View.VISIBLE : View.INVISIBLE);
        cb_every_week_2.setVisibility(week_2 ? View.VISIBLE : View.INVISIBLE);
        cb_every_week_3.setVisibility(week_3 ? View.VISIBLE : View.INVISIBLE);
        cb_every_week_4.setVisibility(week_4 ? View.VISIBLE : View.INVISIBLE);
        cb_every_week_5.setVisibility(week_5 ? View.VISIBLE : View.INVISIBLE);
        cb_every_week_6.setVisibility(week_6 ? View.VISIBLE : View.INVISIBLE);
    }

    private void initview() {
        // The back label shares this listener, and its id selects the branch that saves the flags
        // and closes the screen.
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);

        cb_every_week_1 = (ImageView) findViewById(R.id.cb_every_week_1);
        cb_every_week_2 = (ImageView) findViewById(R.id.cb_every_week_2);
        cb_every_week_3 = (ImageView) findViewById(R.id.cb_every_week_3);
        cb_every_week_4 = (ImageView) findViewById(R.id.cb_every_week_4);
        cb_every_week_5 = (ImageView) findViewById(R.id.cb_every_week_5);
        cb_every_week_6 = (ImageView) findViewById(R.id.cb_every_week_6);
        cb_every_week_7 = (ImageView) findViewById(R.id.cb_every_week_7);

        rl_every_week_1 = (RelativeLayout) findViewById(R.id.rl_every_week_1);
        rl_every_week_2 = (RelativeLayout) findViewById(R.id.rl_every_week_2);
        rl_every_week_3 = (RelativeLayout) findViewById(R.id.rl_every_week_3);
        rl_every_week_4 = (RelativeLayout) findViewById(R.id.rl_every_week_4);
        rl_every_week_5 = (RelativeLayout) findViewById(R.id.rl_every_week_5);
        rl_every_week_6 = (RelativeLayout) findViewById(R.id.rl_every_week_6);
        rl_every_week_7 = (RelativeLayout) findViewById(R.id.rl_every_week_7);

        // All seven rows report to this same activity, so onClick is the single place where flags
        // change.
        rl_every_week_1.setOnClickListener(this);
        rl_every_week_2.setOnClickListener(this);
        rl_every_week_3.setOnClickListener(this);
        rl_every_week_4.setOnClickListener(this);
        rl_every_week_5.setOnClickListener(this);
        rl_every_week_6.setOnClickListener(this);
        rl_every_week_7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The launching intent itself is reused: putExtra returns that intent, which
                // allows the chaining, and replaces the incoming week values while any other
                // extras it carried go back unchanged.
                setResult(RESULT_OK,
                getIntent().putExtra("week_7", week_7).putExtra("week_1", week_1).putExtra("week_2",week_2).putExtra("week_3", week_3)
                        .putExtra("week_4", week_4).putExtra("week_5", week_5).putExtra("week_6", week_6));
                finish();

                break;

            case R.id.rl_every_week_1:
                // For example, a flag that arrived false becomes true on the first tap and shows
                // its check, then a second tap clears it and hides the check again.
                week_1 = !week_1;

                cb_every_week_1.setVisibility(week_1 ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.rl_every_week_2:
                week_2 = !week_2;
                cb_every_week_2.setVisibility(week_2 ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.rl_every_week_3:
                week_3 = !week_3;
                cb_every_week_3.setVisibility(week_3 ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.rl_every_week_4:
                week_4 = !week_4;
                cb_every_week_4.setVisibility(week_4 ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.rl_every_week_5:
                week_5 = !week_5;
                cb_every_week_5.setVisibility(week_5 ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.rl_every_week_6:
                week_6 = !week_6;
                cb_every_week_6.setVisibility(week_6 ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.rl_every_week_7:
                week_7 = !week_7;
                cb_every_week_7.setVisibility(week_7 ? View.VISIBLE : View.INVISIBLE);
                break;

            // Taps from views with other ids leave every flag unchanged.
            default:
                break;
        }
    }
}
