/*
 * Edits the device name. The text field gets the soft keyboard shortly after opening, and the save
 * label both sends the new name and returns it to the caller. On save, the name goes into
 * RoverGlobal.deviceName at once and is framed into a packet, which is written through the shared
 * connection when connectFlag is set. Half a second later, the same text is returned as the string
 * extra name with RESULT_OK and the activity finishes.
 */
package com.norravik.app.more.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;

import java.util.Timer;
import java.util.TimerTask;

public class EditNameActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Created with the activity, so its posted runnables run on the thread that constructs the
     * activity.
     */
    private Handler hander_changeName = new Handler();
    
    private EditText edit_name_et_name;
    /**
     * Runs the one-shot keyboard task on java.util.Timer's own background thread, not on the main
     * thread.
     */
    Timer timer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_edit_name_layout);
        initView();
    }
    
    private void initView(){
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);
        TextView s_name = (TextView) findViewById(R.id.textView_content);
        s_name.setText(R.string.change_name_msg);
        
        edit_name_et_name = (EditText)findViewById(R.id.edit_name_et_name);
        edit_name_et_name.setOnClickListener(this);
        // showSoftInput is requested 300 ms after setup rather than during onCreate.
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                InputMethodManager inputManager = 
                        (InputMethodManager) edit_name_et_name   
                        .getContext().   
                        getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(edit_name_et_name, 0);   
            }
        }, 300);
    }
    

    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_back:
            finish();
            break;
            
        case R.id.tv_save:
            // Returning the result and finishing wait 500 ms, but the write below runs
            // immediately, so the packet goes out before the screen closes. The text is read again
            // when the delayed task runs.
            hander_changeName.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Intent intent = new Intent();
                    String name = "" + edit_name_et_name.getText();
                    intent.putExtra("name", name);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }, 500);
            
            // deviceName is set even for an empty name. An empty name sends no packet, but the
            // delayed result is still returned.
            String name = "" + edit_name_et_name.getText();
            RoverGlobal.getInstance().deviceName = name;
            if(name.length()>0){
                // getBytes uses the platform default charset, so slot 7 holds a byte count, not a
                // character count. For example, "ab" gives 2 bytes, an 11-byte packet, the name in
                // slots 8 and 9, and slot 10 last. Counts above 255 wrap when cast for slot 7.
                byte[] byteArray = name.getBytes();
                byte[] bb = new byte[byteArray.length + 9];
                bb[0] = (byte)0xc0;
                bb[1] = 0x0a;
                bb[2] = 0x11;
                bb[3] = 0x01;
                bb[4] = 0x23;
                bb[5] = 0x00;
                bb[6] = 0x00;
                bb[7] = (byte)byteArray.length;
                for(int i = 0;i<byteArray.length;i++){
                    bb[i+8] = byteArray[i];
                }
                // getAddValue gets bb.length - 1, one less than the packet length, and its result
                // then fills that last slot.
                bb[bb.length - 1] = RoverGlobal.getInstance().getAddValue(bb, bb.length - 1);
                if (RoverGlobal.getInstance().connectFlag) {
                    System.out.println("rover----> 更改名字指令");
                    RoverGlobal.getInstance().connect.write(bb);
                }
            }
            break;

        default:
            break;
        }
    }
}
