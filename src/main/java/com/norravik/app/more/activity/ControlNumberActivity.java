/*
 * Lets the user pick one of five numbered options, stored under the key ControlNumber through
 * getSP and setSP with 5 as the default. initView binds the five rows and their check images, then
 * restores the stored choice by calling the matching set method. Tapping a row redraws the
 * selection and saves the new number at once, not on exit. The back label reads the saved number
 * back and returns it to the caller as the int extra number with RESULT_OK.
 */
package com.norravik.app.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;

public class ControlNumberActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These are the row containers for options one to five. Each is clickable, and its background
     * color marks whether it is the current choice.
     */
    RelativeLayout rl_control_number_first,rl_control_number_second,rl_control_number_third,rl_control_number_forth,rl_control_number_fifth;
    /**
     * These check-mark images pair with the rows above, and only the selected row's image is made
     * visible.
     */
    ImageView cb_control_number_first,cb_control_number_second,cb_control_number_third,cb_control_number_forth,cb_control_number_fifth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_control_number_layout);
        initView();
    }
    
    private void initView(){
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        TextView s_name = (TextView) findViewById(R.id.textView_content);
        s_name.setText(R.string.control_number);
        
        // All rows and images must be looked up before the stored value is applied below, because
        // every set method touches all ten views.
        rl_control_number_first = (RelativeLayout)findViewById(R.id.rl_control_number_first);
        rl_control_number_second = (RelativeLayout)findViewById(R.id.rl_control_number_second);
        rl_control_number_third = (RelativeLayout)findViewById(R.id.rl_control_number_third);
        rl_control_number_fifth = (RelativeLayout)findViewById(R.id.rl_control_number_fifth);
        rl_control_number_forth = (RelativeLayout)findViewById(R.id.rl_control_number_forth);
        
        rl_control_number_first.setOnClickListener(this);
        rl_control_number_second.setOnClickListener(this);
        rl_control_number_third.setOnClickListener(this);
        rl_control_number_fifth.setOnClickListener(this);
        rl_control_number_forth.setOnClickListener(this);
        
        cb_control_number_first = (ImageView)findViewById(R.id.cb_control_number_first);
        cb_control_number_second = (ImageView)findViewById(R.id.cb_control_number_second);
        cb_control_number_third = (ImageView)findViewById(R.id.cb_control_number_third);
        cb_control_number_forth = (ImageView)findViewById(R.id.cb_control_number_forth);
        cb_control_number_fifth = (ImageView)findViewById(R.id.cb_control_number_fifth);
        
        // Any stored value outside 1 to 5, such as 0 or 7, falls to the default branch. That
        // branch shows option five and overwrites the stored value with 5, so later reads,
        // including the back result, agree with the screen.
        int number = getSP(this,"ControlNumber", 5);
        switch (number) {
        case 1:
            setFirstNumber();
            break;

        case 2:
            setSecondNumber();
            break;

        case 3:
            setThirdNumber();
            break;

        case 4:
            setForthNumber();
            break;

        case 5:
            setFifthNumber();
            break;
            
        default:
            setFifthNumber();
            setSP(this,"ControlNumber", 5);
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each row branch redraws the highlight before saving. The number saved here is the one
        // the back branch later reads and reports.
        switch (view.getId()) {
        case R.id.rl_control_number_fifth:
            setFifthNumber();
            setSP(this,"ControlNumber", 5);
            break;

        case R.id.rl_control_number_first:
            setFirstNumber();
            setSP(this,"ControlNumber", 1);
            break;

        case R.id.rl_control_number_forth:
            setForthNumber();
            setSP(this,"ControlNumber", 4);
            break;

        case R.id.rl_control_number_second:
            setSecondNumber();
            setSP(this,"ControlNumber", 2);
            break;

        case R.id.rl_control_number_third:
            setThirdNumber();
            setSP(this,"ControlNumber", 3);
            break;

        case R.id.tv_back:
            // The result is read from storage rather than held in a field. With no tap, it is the
            // value restored or reset in initView; otherwise it is the last row tapped.
            Intent intent = new Intent();
            int number = getSP(this,"ControlNumber", 5);
            intent.putExtra("number", number);
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * Each of the five set methods follows one pattern: the chosen row gets color_check_back_true
     * and a visible check, and the other four get color_check_back_false and an invisible check,
     * so exactly one option appears selected. Adding an option means adding a line to every set
     * method, because each one resets all rows explicitly. This method selects option five.
     */
    private void setFifthNumber(){
        rl_control_number_first.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_second.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_third.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_forth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_fifth.setBackgroundColor(getResources().getColor(R.color.color_check_back_true));
        // INVISIBLE keeps each hidden check's layout space, unlike GONE.
        cb_control_number_first.setVisibility(View.INVISIBLE);
        cb_control_number_second.setVisibility(View.INVISIBLE);
        cb_control_number_third.setVisibility(View.INVISIBLE);
        cb_control_number_forth.setVisibility(View.INVISIBLE);
        cb_control_number_fifth.setVisibility(View.VISIBLE);
    }
    
    /**
     * Selects option four, which onClick saves as 4.
     */
    private void setForthNumber(){
        rl_control_number_first.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_second.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_third.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_forth.setBackgroundColor(getResources().getColor(R.color.color_check_back_true));
        rl_control_number_fifth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        cb_control_number_first.setVisibility(View.INVISIBLE);
        cb_control_number_second.setVisibility(View.INVISIBLE);
        cb_control_number_third.setVisibility(View.INVISIBLE);
        cb_control_number_forth.setVisibility(View.VISIBLE);
        cb_control_number_fifth.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Selects option three, which onClick saves as 3.
     */
    private void setThirdNumber(){
        rl_control_number_first.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_second.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_third.setBackgroundColor(getResources().getColor(R.color.color_check_back_true));
        rl_control_number_forth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_fifth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        cb_control_number_first.setVisibility(View.INVISIBLE);
        cb_control_number_second.setVisibility(View.INVISIBLE);
        cb_control_number_third.setVisibility(View.VISIBLE);
        cb_control_number_forth.setVisibility(View.INVISIBLE);
        cb_control_number_fifth.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Selects option two, which onClick saves as 2.
     */
    private void setSecondNumber(){
        rl_control_number_first.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_second.setBackgroundColor(getResources().getColor(R.color.color_check_back_true));
        rl_control_number_third.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_forth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_fifth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        cb_control_number_first.setVisibility(View.INVISIBLE);
        cb_control_number_second.setVisibility(View.VISIBLE);
        cb_control_number_third.setVisibility(View.INVISIBLE);
        cb_control_number_forth.setVisibility(View.INVISIBLE);
        cb_control_number_fifth.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Selects option one, which onClick saves as 1.
     */
    private void setFirstNumber(){
        rl_control_number_first.setBackgroundColor(getResources().getColor(R.color.color_check_back_true));
        rl_control_number_second.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_third.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_forth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        rl_control_number_fifth.setBackgroundColor(getResources().getColor(R.color.color_check_back_false));
        cb_control_number_first.setVisibility(View.VISIBLE);
        cb_control_number_second.setVisibility(View.INVISIBLE);
        cb_control_number_third.setVisibility(View.INVISIBLE);
        cb_control_number_forth.setVisibility(View.INVISIBLE);
        cb_control_number_fifth.setVisibility(View.INVISIBLE);
    }
}
