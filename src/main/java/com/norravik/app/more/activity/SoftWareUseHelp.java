/*
 * Shows a static help image and closes on the back label. The image is chosen by the system
 * locale's country: "CN" gets the help picture and every other country the help_en picture.
 */
package com.norravik.app.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;

public class SoftWareUseHelp extends BaseActivity implements View.OnClickListener{
    private ImageView helpImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soft_use_help_layout);
        TextView s_back =(TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        helpImg = (ImageView) findViewById(R.id.help_img);
        // The comparison is case-sensitive and uses the country code, not the language, so a
        // Chinese-language phone set to another region gets the help_en image.
        String able = getResources().getConfiguration().locale.getCountry();//获取系统地区
        System.out.print("rover-->  当前的语言环境为 = " + able);
        if (able.equals("CN")) {
            helpImg.setImageResource(R.mipmap.help);
        }else{
            helpImg.setImageResource(R.mipmap.help_en);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

}
