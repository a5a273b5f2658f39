/*
 * Lets the user edit a light effect: on/off, a start and end time of day, a set of repeat
 * weekdays, speed and strength. Each change goes out as a byte command written through
 * RoverGlobal's connect, with the last byte filled by getAddValue. onCreate writes a read request,
 * and the reply arrives as a local broadcast whose bytes refill the fields and views, so the
 * screen shows the stored settings. Listeners update fields such as starthour, week_1 to week_7,
 * speedProgress and onoffvalue, and the save command packs those fields. A looping video plays
 * behind the controls.
 */
package com.norravik.app.lighting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.VideoView;

import com.norravik.R;
import com.norravik.app.cloudy.activity.RepeatDayActivity;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;

/**
 * 闪电 related setting activity
 *
 */
public class LightingActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TimePicker.OnTimeChangedListener {

    /**
     * The video view gets the align-parent rules from initView and is restarted on each onStart.
     */
    private VideoView videoView;
    private RelativeLayout rllayout;
    /**
     * Both time labels show HH:mm text, zero-padded, set after an accepted pick or a readback.
     */
    private TextView tv_start_time;
    private TextView tv_end_time;

    /**
     * Weekday flags: week_1 maps to bit 0 (value 1) of the repeat mask and week_7, Sunday by its
     * note, to bit 6 (value 64). They are set by RepeatDayActivity's result or a readback and
     * packed by the save click.
     */
    private boolean week_1; //星期1
    private boolean week_2; //星期2
    private boolean week_3; //星期3
    private boolean week_4; //星期4
    private boolean week_5; //星期5
    private boolean week_6;  //星期6
    private boolean week_7; //星期日

    private RelativeLayout rl_start_time_layout;
    private RelativeLayout rl_end_time_layout;
    private RelativeLayout rl_repeat_layout;
    //定时器变量
    private int time;
    /**
     * Holds whichever popup was created last, the time picker or the loading window; the delayed
     * runnable dismisses whatever this holds when it runs.
     */
    private PopupWindow mPopWindow;

    //定时器变量
    private int tempTime;
    /**
     * Minutes since midnight, used as the bounds onTimeChanged checks a new pick against; 08:30 is
     * 510 and the default end of 23:59 is 1439. They change together with the hour and minute
     * bytes below, on an accepted pick and on a readback.
     */
    private int startTime = 0;  //开始时间
    private int endTime = 23 * 60 + 59;  //结束时间


    private RelativeLayout rl_onoff_switch_layout;

    /**
     * Hour and minute bytes that setDownLoad sends and that preset the time picker; the defaults
     * 00:00 and 23:59 match startTime and endTime above.
     */
    private byte starthour = 0;
    private byte starminute = 0;
    private byte endhour = 23;
    private byte endmimute = 59;

    private TextView tv_repeat_content;
    private SeekBar sb_strength_seekbar;
    private SeekBar sb_speed_seekbar;


    /**
     * Holds the slider position plus one: 1 at position 0, until the slider moves, or until a
     * readback moves the slider and fires onProgressChanged.
     */
    private int strengthProgress = 1;

    /**
     * Like strengthProgress, this is the speed slider position plus one; it is shown with the
     * greed string and sent as a byte.
     */
    private int speedProgress = 1;

    private TextView tv_save;

    private Switch on_off;
    /**
     * 0x01 when the switch is on and 0x00 when off; a switch click or a readback updates it, and
     * both the on/off command and the save command carry it.
     */
    private byte onoffvalue = 0x00;
    /**
     * buffer builds the weekday text after RepeatDayActivity returns; buffers does the same for a
     * readback.
     */
    private StringBuffer buffer;
    StringBuffer buffers;
    private TextView tv_strength_count;
    private TextView tv_speed_count;
    /**
     * Checked while a preview is running; the back paths read it to decide whether to send the
     * stop command.
     */
    private CheckBox bt_cloudy_preview_mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudy_layout);
        initView();

        // Asks for the stored settings; broadcastReceiver handles the reply and is registered a
        // few lines below.
        readData();

        String DisplayMode = getIntent().getStringExtra("DisplayMode");


        // A non-empty DisplayMode extra hides the time, repeat, on/off and save controls, leaving
        // the sliders and the preview checkbox usable.
        if (!TextUtils.isEmpty(DisplayMode)) {
            rl_start_time_layout.setVisibility(View.INVISIBLE);
            rl_end_time_layout.setVisibility(View.INVISIBLE);
            rl_repeat_layout.setVisibility(View.GONE);
            rl_repeat_layout.setVisibility(View.GONE);
            rl_onoff_switch_layout.setVisibility(View.INVISIBLE);
            tv_save.setVisibility(View.GONE);
        }

        // The loading view stays up until broadcastReceiver calls closedLoadingView on the first
        // broadcast it gets.
        showLoadingView();
        LocalBroadcastManager.getInstance(this).
                registerReceiver(broadcastReceiver, new IntentFilter(Constant.LIGHTLING_ACTION));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching this activity's
        // views once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Looks up the views and makes this activity the click and slider listener. It then sets up
     * the video: all four align-parent rules, a hidden media controller, and a completion listener
     * that restarts playback.
     */
    private void initView() {
        videoView = (VideoView) findViewById(R.id.cloudy_videoView);
        rllayout = (RelativeLayout) findViewById(R.id.cloudy_rl_vv_layout);
        rl_start_time_layout = (RelativeLayout) findViewById(R.id.rl_start_time_layout);
        rl_end_time_layout = (RelativeLayout) findViewById(R.id.rl_end_time_layout);
        rl_repeat_layout = (RelativeLayout) findViewById(R.id.rl_repeat_layout);
        rl_onoff_switch_layout = (RelativeLayout) findViewById(R.id.rl_onoff_switch_layout);
        sb_strength_seekbar = (SeekBar) findViewById(R.id.sb_strength_seekbar);
        sb_speed_seekbar = (SeekBar) findViewById(R.id.sb_speed_seekbar);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_speed_count = (TextView) findViewById(R.id.tv_speed_count);
        tv_strength_count = (TextView) findViewById(R.id.tv_strength_count);
        tv_repeat_content = (TextView) findViewById(R.id.tv_repeat_content);  //显示星期信息
        on_off = (Switch) findViewById(R.id.on_off);
        bt_cloudy_preview_mode = (CheckBox) findViewById(R.id.bt_cloudy_preview_mode);
        bt_cloudy_preview_mode.setOnClickListener(this);

        TextView s_back = (TextView) findViewById(R.id.tv_back);
        TextView s_title = (TextView) findViewById(R.id.textView_content);

        // Shares cloudy_layout with other screens, so only the title text marks this one.
        s_title.setText(R.string.lighting_title);

        tv_save = (TextView) findViewById(R.id.tv_save);

        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);

        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        //设置点击事件
        rl_start_time_layout.setOnClickListener(this);//开始时间
        rl_end_time_layout.setOnClickListener(this); //结束时间
        sb_strength_seekbar.setOnSeekBarChangeListener(this); //光照强度
        sb_speed_seekbar.setOnSeekBarChangeListener(this); //速度
        rl_repeat_layout.setOnClickListener(this); //星期


        // The rules go on rllayout's params object, and that same object is then set on videoView,
        // so the video fills the parent.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) rllayout.getLayoutParams();

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        videoView.setLayoutParams(layoutParams);
        Uri uri = Uri.parse("android.resource://com.norravik/2131558402");
        //播放控制条
        MediaController mediaCtlr = new MediaController(this);
        mediaCtlr.setMediaPlayer(videoView);
        //隐藏控制条
        mediaCtlr.setVisibility(View.INVISIBLE);
        //让VideoView与MediaController建立关联
        videoView.setMediaController(mediaCtlr);
        //监听视频播放完毕事件
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        //让VideoView去加载指定路径的视频文件
        videoView.setVideoURI(uri);
        videoView.start();  //开始播放视频

        //设置当前进度
        tv_speed_count.setText(speedProgress + getString(R.string.greed));

        // The switch uses a click listener, not a checked-change listener, so setChecked during a
        // readback sends no command.
        on_off.setOnClickListener(this);
    }

    /**
     * Routes clicks by view id. Setting time to 1 or 2 before showPopupWindow tells both the
     * picker preset and onTimeChanged which bound is being edited.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Stops a running preview before leaving, matching the back-key path in onKeyDown.
                if (bt_cloudy_preview_mode.isChecked()) {
                    stopPreviewMode();
                }
                finish();
                break;

            case R.id.rl_start_time_layout:  //开始时间设置
                time = 1;
                showPopupWindow();
                break;

            case R.id.rl_end_time_layout:  //结束时间设置
                time = 2;
                showPopupWindow();
                break;

            case R.id.rl_repeat_layout:  //星期
                startActivityForResult(new Intent(this, RepeatDayActivity.class)
                        .putExtra("week_7", week_7)
                        .putExtra("week_1", week_1)
                        .putExtra("week_2", week_2)
                        .putExtra("week_3", week_3)
                        .putExtra("week_4", week_4)
                        .putExtra("week_5", week_5)
                        .putExtra("week_6", week_6), 111);
                break;

            case R.id.tv_save: //保存
                // Builds the repeat mask by adding each chosen day's bit value, from 1 for week_1
                // to 64 for week_7; for example week_1, week_3 and week_7 give 1 + 4 + 64 = 69.
                // The readback decodes the same bit order.
                int weekValue = 0x00;
                if (week_1) {
                    weekValue++;
                }
                if (week_2) {
                    weekValue += 2;
                }
                if (week_3) {
                    weekValue += 4;
                }
                if (week_4) {
                    weekValue += 8;
                }
                if (week_5) {
                    weekValue += 16;
                }
                if (week_6) {
                    weekValue += 32;
                }
                if (week_7) {
                    weekValue += 64;
                }
                // The int slider values are cast to byte; the times are the latest accepted picks
                // or readback values.
                setDownLoad((byte) weekValue, (byte) speedProgress, (byte) strengthProgress, starthour, starminute, endhour, endmimute);
                // Shows the full-screen loading popup, which uiHandle dismisses about 300 ms
                // later.
                showlaoddingwindow();
                break;

            case R.id.on_off: //光照灯
                // The switch has already toggled when the click arrives, so a checked switch sends
                // 0x01.
                onoffvalue = !on_off.isChecked() ? (byte) 0x00 : (byte) 0x01;

                onoff(onoffvalue);
                break;

            case R.id.bt_cloudy_preview_mode:

                // The checkbox has already toggled when onClick runs. Checked means start
                // previewing with the current slider values, and the text switches to the opposite
                // action.
                if (bt_cloudy_preview_mode.isChecked()) {
                    bt_cloudy_preview_mode.setText(R.string.stop_preview_mode);
                    startPreviewMode();
                } else {
                    bt_cloudy_preview_mode.setText(R.string.preview_mode);
                    stopPreviewMode();
                }

                break;

        }
    }

    /**
     * Fires both for user drags and for the readback's setProgress calls. It stores position plus
     * one, so position 0 shows 1% and position 49 shows 50%.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        if (seekBar.equals(sb_strength_seekbar)) {
            strengthProgress = progress + 1;
            tv_strength_count.setText(strengthProgress + "%");
        } else if (seekBar.equals(sb_speed_seekbar)) {
            speedProgress = progress + 1;
            tv_speed_count.setText(speedProgress + getString(R.string.greed));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Checks each picker change against the other bound. A start is accepted only if it is before
     * endTime and not 23:59; an end only if it is after startTime and not 00:00. For example, with
     * the end at 23:59 (1439) a start of 08:30 (510) is accepted. A later end of 08:00 (480) is
     * not above 510, so it only shows the time_tips toast and the old end stays.
     */
    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {

        switch (time) {
            case 1: //开始时间
                tempTime = (hourOfDay * 60) + minute;

                if (tempTime < endTime && tempTime != (23 * 60 + 59)) {
                    String startHourTime = null;
                    String startMinuteTime = null;
                    // Zero-pads the hour and minute to two digits, so 7 and 5 show as 07:05.
                    if (hourOfDay < 10) {
                        startHourTime = "0" + hourOfDay;
                    } else {
                        startHourTime = hourOfDay + "";
                    }
                    if (minute < 10) {
                        startMinuteTime = "0" + minute;
                    } else {
                        startMinuteTime = minute + "";
                    }
                    tv_start_time.setText(startHourTime + ":" + startMinuteTime);

                    // startTime and the two bytes change only when a pick is accepted, so a
                    // rejected pick leaves both the shown time and the value to save unchanged.
                    startTime = (hourOfDay * 60 + minute);
                    starthour = (byte) hourOfDay;
                    starminute = (byte) minute;
                } else {
                    Toast.makeText(this, R.string.time_tips, Toast.LENGTH_SHORT).show();
                }
                break;

            case 2: //结束时间

                tempTime = (hourOfDay * 60) + minute;
                // The same check in the other direction: the new end must be above startTime and
                // must not be midnight.
                if (tempTime > startTime && tempTime != 0) {
                    String endHourTime = null;
                    String endMinuteTime = null;
                    if (hourOfDay < 10) {
                        endHourTime = "0" + hourOfDay;
                    } else {
                        endHourTime = hourOfDay + "";
                    }
                    if (minute < 10) {
                        endMinuteTime = "0" + minute;
                    } else {
                        endMinuteTime = minute + "";
                    }
                    tv_end_time.setText(endHourTime + ":" + endMinuteTime);

                    endTime = (hourOfDay * 60 + minute);
                    endhour = (byte) hourOfDay;
                    endmimute = (byte) minute;
                } else {
                    Toast.makeText(this, R.string.time_tips, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Restarts the video when it ends and turns on looping on the player, so later plays repeat
     * without this listener.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            videoView.start();
            mp.setLooping(true);
        }
    }


    /**
     * Restarts the video each time the activity becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * 弹出定时器的pop
     */
    private void showPopupWindow() {
        // Inflates the picker popup, sets 24-hour mode, and presets it from the start or end
        // bytes, chosen by time. It makes this activity the change listener, so onTimeChanged
        // checks every change while the popup is open.
        View contentView = LayoutInflater.from(this).inflate(R.layout.cloudy_timer_pop_layout, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        if (time == 1) {  //时间为1代表 开始定时器
            timePicker.setCurrentHour((int) starthour);
            timePicker.setCurrentMinute((int) starminute);
        } else if (time == 2) {
            timePicker.setCurrentHour((int) endhour);
            timePicker.setCurrentMinute((int) endmimute);
        }



        timePicker.setOnTimeChangedListener(this);
        timePicker.setOnClickListener(this);
        // The popup is shown at the bottom, anchored on a fresh inflation of cloudy_layout, not on
        // the visible content view.
        View rootview = LayoutInflater.from(this).inflate(R.layout.cloudy_layout, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 matches the one used to start RepeatDayActivity; a cancelled result
        // leaves the weekday flags as they were.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // A missing extra reads as false, so that day is cleared.
            week_7 = data.getBooleanExtra("week_7", false);
            week_1 = data.getBooleanExtra("week_1", false);
            week_2 = data.getBooleanExtra("week_2", false);
            week_3 = data.getBooleanExtra("week_3", false);
            week_4 = data.getBooleanExtra("week_4", false);
            week_5 = data.getBooleanExtra("week_5", false);
            week_6 = data.getBooleanExtra("week_6", false);

            // Builds the day text in week_1 to week_7 order, with a space after each entry except
            // week_7's.
            buffer = new StringBuffer();
            if (week_1) {
                buffer.append(getString(R.string.week_1));
                buffer.append(" ");
            }

            if (week_2) {
                buffer.append(getString(R.string.week_2));
                buffer.append(" ");
            }

            if (week_3) {
                buffer.append(getString(R.string.week_3));
                buffer.append(" ");
            }


            if (week_4) {
                buffer.append(getString(R.string.week_4));
                buffer.append(" ");
            }

            if (week_5) {
                buffer.append(getString(R.string.week_5));
                buffer.append(" ");
            }

            if (week_6) {
                buffer.append(getString(R.string.week_6));
                buffer.append(" ");
            }

            if (week_7) {
                buffer.append(getString(R.string.week_7));
            }

            // When all seven days are set, the list is replaced by the week_all string. When none
            // is set, the empty buffer falls back to is_repeat below.
            if (week_1 == true && week_2 == true && week_3 == true && week_4 == true && week_5 == true && week_6 == true && week_7 == true) {
                buffer = new StringBuffer();
                buffer.append(getString(R.string.week_all));
            }

            tv_repeat_content.setText(buffer);

            if (buffer.length() < 1) {   //长度小于1说明没有选中
                tv_repeat_content.setText(getString(R.string.is_repeat));
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Stops a running preview, then lets the superclass handle the back key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bt_cloudy_preview_mode.isChecked()) {
                stopPreviewMode();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 光照灯开关
     */
    private void onoff(byte onoffbyte) {

        // Ten bytes with the on/off value at index 8. The final zero is a placeholder that is
        // replaced by getAddValue, which is given the array and its full length.
        byte[] value = {(byte) 0xC0, 10, 17, 0x01, (byte) 0x13, 0x31, 0x00, 0x01, onoffbyte, 0x00};

        value[value.length - 1] = RoverGlobal.getInstance().getAddValue(value, value.length);

        RoverGlobal.getInstance().connect.write(value);

    }

    /**
     * //保存数据
     */
    public void setDownLoad(byte weekday, byte speedProgress, byte strengthProgress,
                            byte starthour, byte starminute, byte endhour, byte endmimute) {

        // Seventeen bytes: fixed leading bytes, then onoffvalue (taken from the field, since no
        // parameter carries it), the weekday mask, speed, strength, start hour and minute, end
        // hour and minute, and a last byte from getAddValue. The parameters shadow the fields of
        // the same names, so the values sent are the ones passed in.
        byte[] value = {(byte) 0xC0, 10, 17, 0x01, (byte) 0x18, 00, 00, 0x08, onoffvalue,
                weekday, speedProgress, strengthProgress, starthour,
                starminute, endhour, endmimute, 0x00};

        value[value.length - 1] = RoverGlobal.getInstance().getAddValue(value, value.length);
        RoverGlobal.getInstance().connect.write(value);
    }

    /**
     * 预览模式
     */
    public void startPreviewMode() {

        // Sends the current speedProgress and strengthProgress at indices 8 and 9, so the preview
        // uses the sliders' present values rather than saved ones.
        byte[] value = {(byte) 0xC0, 10, 17, 0x01, 0x19, 0x02, 0x00, 0x02, (byte) speedProgress, (byte) strengthProgress, 0x00};

        value[value.length - 1] = RoverGlobal.getInstance().getAddValue(value, value.length);
        RoverGlobal.getInstance().connect.write(value);

    }

    //发送读取数据的命令
    private void readData() {
        // Indices 4 and 5 hold 0x1A and 56, the same pair broadcastReceiver checks to recognise
        // the reply.
        byte[] value = {(byte) 0xC0, 10, 17, 0x01, 0x1A, 56, 0x00, 0x00, 0x00};
        value[value.length - 1] = RoverGlobal.getInstance().getAddValue(value, value.length);
        RoverGlobal.getInstance().connect.write(value);
    }

    /**
     * 停止预览模式
     */
    public void stopPreviewMode() {
        // Nine bytes; like every command here, its last byte is overwritten with getAddValue's
        // result before the write.
        byte[] value = {(byte) 0xC0, 10, 17, 0x01, 51, 00, 00, 00, 00};

        value[value.length - 1] = RoverGlobal.getInstance().getAddValue(value, value.length);
        RoverGlobal.getInstance().connect.write(value);
    }

    /**
     * Closes the loading view on every broadcast it receives. For a LIGHTLING_ACTION intent whose
     * socket_data has 0x1A at index 4 and 56 at index 5, it copies the stored settings into fields
     * and views.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            closedLoadingView();

            if (Constant.LIGHTLING_ACTION.equals(intent.getAction())) {
                byte[] socket_data = intent.getByteArrayExtra("socket_data");

                if (socket_data != null) {
                    switch (socket_data[4]) {
                        case 0x1A:
                            switch (socket_data[5]) {
                                case 56:  //更新UI
                                    // Readback layout: index 8 on/off, 9 to 12 the start and end
                                    // times, 13 speed, 14 strength, 15 the weekday mask. The save
                                    // command uses a different order, putting the mask, speed and
                                    // strength before the times.
                                    byte code = socket_data[7];
                                    byte onoff = socket_data[8];
                                    byte startHourValue = socket_data[9];
                                    byte startMinuteValue = socket_data[10];
                                    byte endHourValue = socket_data[11];
                                    byte endMinuteValue = socket_data[12];
                                    byte speedValue = socket_data[13];
                                    byte strengthValue = socket_data[14];
                                    byte weekMask = socket_data[15];
                                    // Only the value 1 counts as on; any other byte unchecks the
                                    // switch.
                                    if (onoff == 1) {
                                        on_off.setChecked(true);
                                    } else {
                                        on_off.setChecked(false);
                                    }
                                    starthour = startHourValue;
                                    starminute = startMinuteValue;
                                    endhour = endHourValue;
                                    endmimute = endMinuteValue;
                                    onoffvalue = onoff;


                                    String starthour_temp = null;
                                    String starminute_temp = null;
                                    String endhour_temp = null;
                                    String endminute_temp = null;
                                    if (startHourValue < 10) {
                                        starthour_temp = "0" + startHourValue;
                                    } else {
                                        starthour_temp = startHourValue + "";
                                    }
                                    if (startMinuteValue < 10) {
                                        starminute_temp = "0" + startMinuteValue;
                                    } else {
                                        starminute_temp = startMinuteValue + "";
                                    }
                                    if (endHourValue < 10) {
                                        endhour_temp = "0" + endHourValue;
                                    } else {
                                        endhour_temp = endHourValue + "";
                                    }
                                    if (endMinuteValue < 10) {
                                        endminute_temp = "0" + endMinuteValue;
                                    } else {
                                        endminute_temp = endMinuteValue + "";
                                    }
                                    // Recomputes the minute bounds, so later picks are checked
                                    // against the stored schedule.
                                    startTime = (startHourValue * 60 + startMinuteValue);
                                    endTime = (endHourValue * 60 + endMinuteValue);

                                    tv_start_time.setText(starthour_temp + ":" + starminute_temp);

                                    tv_end_time.setText(endhour_temp + ":" + endminute_temp);

                                    tv_strength_count.setText(strengthValue + "%");

                                    tv_speed_count.setText(speedValue + getString(R.string.greed));

                                    // Setting each slider to the value minus one fires
                                    // onProgressChanged, which adds one back. So strengthProgress
                                    // and speedProgress end equal to the stored values: a stored
                                    // 50 gives position 49, which becomes 50 again.
                                    sb_strength_seekbar.setProgress(strengthValue - 1);
                                    sb_speed_seekbar.setProgress(speedValue - 1);

                                    // Decodes the mask bit by bit: shift right n places and test
                                    // whether the result is odd. For example, 69 >> 2 is 17, which
                                    // is odd, so week_3 is set, while 69 >> 1 is 34, which is
                                    // even, so week_2 is not.
                                    week_1 = (weekMask % 2 == 1);
                                    week_2 = ((weekMask >> 1) % 2 == 1);
                                    week_3 = ((weekMask >> 2) % 2 == 1);
                                    week_4 = ((weekMask >> 3) % 2 == 1);
                                    week_5 = ((weekMask >> 4) % 2 == 1);
                                    week_6 = ((weekMask >> 5) % 2 == 1);
                                    week_7 = ((weekMask >> 6) % 2 == 1);
                                    // Same text rules as onActivityResult: day names in order,
                                    // week_all when all seven are set, is_repeat when none is.
                                    buffers = new StringBuffer();

                                    if (week_1) {
                                        buffers.append(getString(R.string.week_1));
                                        buffers.append(" ");
                                    }
                                    if (week_2) {
                                        buffers.append(getString(R.string.week_2));
                                        buffers.append(" ");
                                    }
                                    if (week_3) {
                                        buffers.append(getString(R.string.week_3));
                                        buffers.append(" ");
                                    }
                                    if (week_4) {
                                        buffers.append(getString(R.string.week_4));
                                        buffers.append(" ");
                                    }
                                    if (week_5) {
                                        buffers.append(getString(R.string.week_5));
                                        buffers.append(" ");
                                    }
                                    if (week_6) {
                                        buffers.append(getString(R.string.week_6));
                                        buffers.append(" ");
                                    }
                                    if (week_7) {
                                        buffers.append(getString(R.string.week_7));
                                    }

                                    if (week_1 == true && week_2 == true && week_3 == true && week_4 == true && week_5 == true && week_6 == true && week_7 == true) {
                                        buffers = new StringBuffer();
                                        buffers.append(getString(R.string.week_all));
                                    }

                                    tv_repeat_content.setText(buffers);

                                    if (buffers.length() < 1) {   //长度小于1说明没有选中
                                        tv_repeat_content.setText(getString(R.string.is_repeat));
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    };


    /**
     * Dismisses mPopWindow on the UI thread; uiHandle posts it 300 ms after a message with what
     * equal to 1.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mPopWindow.dismiss();

                }
            });
        }
    };

    /**
     * Message 1 schedules the dismiss runnable after 300 ms; message 0 does nothing.
     */
    Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    uiHandle.postDelayed(runnable, 300);
                    break;
            }
        }
    };

    /**
     * Full-screen, centered popup that ignores outside touches and takes no focus. Message 1 is
     * sent at once, so the popup is dismissed about 300 ms later whether or not a reply has
     * arrived.
     */
    private void showlaoddingwindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.custom_progress_loading_dialog, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        View rootview = LayoutInflater.from(this).inflate(R.layout.cloudy_layout, null);

        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(false);
        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        uiHandle.sendEmptyMessageDelayed(1, 0);
    }


}
