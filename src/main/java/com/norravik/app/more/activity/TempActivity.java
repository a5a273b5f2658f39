/*
 * Shows a temperature screen that reads the device value on creation and sends a new setting when
 * the user releases the seek bar. The reply comes back as a TEMPERATURE_ACTION broadcast; byte 8
 * goes to the circular gauge and byte 9 to the seek bar. The seek bar's progress is offset by 30
 * in both directions, so the bar position and the sent value line up.
 */
package com.norravik.app.more.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.Widget.IndicatorSeekBar;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;
import com.norravik.view.CircleProgress;

import java.util.Random;

public class TempActivity extends BaseActivity implements View.OnClickListener {

    private CircleProgress mCircleProgress;
    private IndicatorSeekBar isb_seekbar;
    private Random mRandom;
    StringBuffer buffers;
    private int progressValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_temp_layout);
        initView();
        // The receiver is registered before readTemperatureData writes its request, so a reply
        // broadcast posted after the write finds a listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(Constant.TEMPERATURE_ACTION));
        readTemperatureData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(TempActivity.this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The gauge listens for clicks, but onClick only handles the back label, so tapping the gauge
     * does nothing.
     */
    private void initView() {
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        TextView s_cancel = (TextView) findViewById(R.id.textView_content);
        s_cancel.setText(R.string.temperature_function);

        mCircleProgress = (CircleProgress) findViewById(R.id.circle_progress_bar1);
        isb_seekbar = (IndicatorSeekBar) findViewById(R.id.isb_seekbar);
        mCircleProgress.setOnClickListener(this);

        //设置滑动监听
        isb_seekbar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Progress is stored with an offset of 30, so progress 10 is kept as 40; the
                // receiver subtracts the same 30 when it sets the bar.
                progressValue = progress + 30;
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Only the release sends a frame, using the last value from onProgressChanged, so
                // dragging does not send a frame for each step.
                setdata((byte) progressValue);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * The value is placed at index 8 of a 10-byte frame, and the trailing 0 is replaced by
     * getAddValue over the whole array before writing.
     */
    public void setdata(byte data) {

        byte[] bytes = new byte[]{(byte) 0xC0, 0x0A, 0x11, 0x01, 0x22, 0x00, 0x00, 0x01, data, 0};
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
        RoverGlobal.getInstance().connect.write(bytes);
    }

    public void readTemperatureData() {
        byte[] bytes;
        // Bytes 4 and 5 (0x1A, 0x21) match the pair the receiver routes to the gauge and seek bar.
        bytes = new byte[]{(byte) 0xC0, 0x0A, (byte) 0x11, 0x01, 0x1A, 0x21, 0, 0, 0};
        bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length);
        RoverGlobal.getInstance().connect.write(bytes);

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads bytes 4, 5, 8 and 9 of the payload, so a payload shorter than 10 bytes throws
            // before the branch is chosen.
            if (intent.getAction() == Constant.TEMPERATURE_ACTION) {
                final byte[] socket_data = intent.getByteArrayExtra("socket_data");
                if (socket_data != null) {
                    byte buffer5 = socket_data[5];
                    byte buffer4 = socket_data[4];
                    byte buffer8 = socket_data[8];
                    byte buffer9 = socket_data[9];// progress
                    switch (buffer4) {
                        case 0x1a:
                            switch (buffer5) {

                                case 0x21:
                                    // A value of zero or below, including any byte above 127 read
                                    // as negative, is shown as 20.
                                    if (buffer8 <= 0) {
                                        buffer8 = 20;
                                    }
                                    mCircleProgress.setValue(buffer8);
                                    // Reverses the +30 offset: for example, a byte 9 of 45 puts
                                    // the bar at progress 15.
                                    isb_seekbar.setProgress(buffer9 - 30);
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    };
}
