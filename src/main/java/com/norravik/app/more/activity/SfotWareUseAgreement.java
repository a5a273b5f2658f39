/*
 * Shows the software use agreement text in soft_use_agreement_layout, with a visible back view
 * that finishes the screen.
 */
package com.norravik.app.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;

public class SfotWareUseAgreement extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_use_agreement_layout);
        TextView s_back =(TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        TextView s_name = (TextView) findViewById(R.id.textView_content);
        s_name.setText(R.string.more_soft_agreement);
    }

    @Override
    public void onClick(View view) {
        // Only tv_back is handled; a click from any other view does nothing.
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

}
