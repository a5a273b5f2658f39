/*
 * Drives a screen that edits and previews a timed effect on a connected device over a byte-frame
 * link: users pick start and end times, weekdays, speed and strength, and switch the effect on or
 * off. On creation it asks the device for its stored settings with readData and registers a local
 * broadcast receiver. Replies arriving under Constant.CLOUDY_ACTION with command 0x1a and
 * sub-command 0x39 refill the controls and fields. Each outgoing frame is built in place, gets its
 * last byte from RoverGlobal's getAddValue, and is written through RoverGlobal's connect. The
 * pickers, seek bars, repeat screen and receiver all write the same fields, and the save, switch
 * and preview handlers send whatever those fields last held.
 */
package com.norravik.app.cloudy.activity;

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
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;

/**
 * Serves as the click, seek bar and time picker listener for its own views, so onClick,
 * onProgressChanged and onTimeChanged tell sources apart by view id, by seek bar identity or by
 * the time mode field.
 */
public class CloudyActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TimePicker.OnTimeChangedListener {

    private SeekBar sb_strength_seekbar, sb_speed_seekbar;
    /**
     * Start and end are kept as minutes since midnight so they compare with one integer check; the
     * default end 23*60+59 is 1439, i.e. 23:59. time is 1 while the start picker is open and 2 for
     * the end picker, and tempTime holds a candidate value before it is validated.
     */
    private int startTime = 0, endTime = 23 * 60 + 59, time, tempTime;
    private RelativeLayout rl_start_time_layout, rl_end_time_layout, rl_repeat_layout;
    private TextView tv_start_time, tv_end_time, tv_save, tv_strength_count, tv_speed_count;
    private TextView tv_repeat_content;
    /**
     * Hour and minute bytes that setDownLoad sends and that preset the picker; they default to a
     * 00:00 to 23:59 window, matching the startTime and endTime defaults.
     */
    private byte starthour = 0, starminute = 0, endhour = 23, endmimute = 59;
    /**
     * Shared by the time picker popup and the saving popup; whichever was created last is the one
     * the delayed runnable dismisses.
     */
    private PopupWindow mPopWindow;
    private VideoView videoView;
    private RelativeLayout rllayout;
    /**
     * Weekday flags; week_1 through week_7 map in order to bits 0x01 through 0x40 of the weekday
     * mask, both when saving and when decoding a reply.
     */
    private boolean week_1, week_2, week_3, week_4, week_5, week_6, week_7;
    private StringBuffer buffer;
    private Switch on_off;
    private CheckBox bt_cloudy_preview_mode;
    private RelativeLayout rl_onoff_switch_layout;
    /**
     * One-based values: seek bar progress p is stored as p + 1, so progress 0 becomes 1 and the
     * frames never carry a zero here.
     */
    private int strengthProgress = 1, speedProgress = 1;
    /**
     * On/off state sent by the switch frame and as the first payload byte of the save frame; the
     * receiver overwrites it from the device reply.
     */
    private byte onoffvalue = 0;
    /**
     * Weekday label built by the receiver from the reply's mask, kept apart from buffer, which
     * onActivityResult builds.
     */
    StringBuffer buffers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudy_layout);
        // initView must follow setContentView, because every findViewById lookup depends on the
        // inflated layout.
        initView();
        // Asks the device for its stored settings; the reply comes back as a broadcast that
        // broadcastReceiver uses to fill the controls.
        readData();
        // A non-empty DisplayMode extra makes the screen view-only: the time rows, repeat row,
        // switch row and save button are hidden, leaving the seek bars, video and preview toggle.
        String DisplayMode = getIntent().getStringExtra("DisplayMode");
        if(!TextUtils.isEmpty(DisplayMode)){
        	 rl_start_time_layout.setVisibility(View.INVISIBLE);
             rl_end_time_layout.setVisibility(View.INVISIBLE);
             rl_repeat_layout.setVisibility(View.GONE);
             rl_repeat_layout.setVisibility(View.GONE);
             rl_onoff_switch_layout.setVisibility(View.INVISIBLE);
             tv_save.setVisibility(View.GONE);
        }
        //显示加载对话框
        showLoadingView();
        // The loading view is closed at the top of onReceive, so any broadcast on this action ends
        // it, whatever its payload.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(this.broadcastReceiver, new IntentFilter(Constant.CLOUDY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance registered in onCreate, so no later reply touches
        // this activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
    }

      /**
     * 初始化控件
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
        tv_repeat_content = (TextView) findViewById(R.id.tv_repeat_content);
        on_off = (Switch) findViewById(R.id.on_off);
        bt_cloudy_preview_mode = (CheckBox) findViewById(R.id.bt_cloudy_preview_mode);
        // The preview toggle is a CheckBox; onClick reads its state after the toggle, so checked
        // means preview has just been turned on.
        bt_cloudy_preview_mode.setOnClickListener(this);
        TextView s_back = (TextView) findViewById(R.id.tv_back);
        TextView title = (TextView) findViewById(R.id.textView_content);
        title.setText(R.string.cloudy_title);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);
        s_back.setVisibility(View.VISIBLE);
        s_back.setOnClickListener(this);
        rl_start_time_layout.setOnClickListener(this);
        rl_end_time_layout.setOnClickListener(this);
        sb_strength_seekbar.setOnSeekBarChangeListener(this);
        sb_speed_seekbar.setOnSeekBarChangeListener(this);
        rl_repeat_layout.setOnClickListener(this);
        // Adds align-to-parent rules on all four edges to the container's own LayoutParams object
        // and hands that same object to the VideoView, so the video stretches over the container
        // area.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rllayout
                .getLayoutParams();
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(params1);
        // The MediaController is attached but kept invisible, so playback runs with no visible
        // controls.
        Uri uri = Uri.parse("android.resource://com.norravik/2131558400");
        MediaController mediaCtlr = new MediaController(this);
        mediaCtlr.setMediaPlayer(videoView);
        mediaCtlr.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaCtlr);
        // 播放完成的监听
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        // 设置播放的视频源
        videoView.setVideoURI(uri);
        // Playback starts here and is started again in onStart and on each completion.
        videoView.start();

        // The speed label starts from the default speedProgress of 1 before any reply arrives; the
        // strength label is set only by its seek bar or by the receiver.
        tv_speed_count.setText(speedProgress + getString(R.string.greed));
        on_off.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, a running preview is stopped first; super.onKeyDown then does the normal back
        // handling, so the stop frame goes to the connection before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回事件
            if (bt_cloudy_preview_mode.isChecked()) {
                stopPreviewMode();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts the clip when it ends and then turns on looping for the player, so later passes
     * repeat without needing this callback.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            videoView.start();
            mp.setLooping(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Same order as the back key: a running preview is stopped before finish, so
                // leaving the screen does not leave the preview running.
                if (bt_cloudy_preview_mode.isChecked()) {
                    stopPreviewMode();
                }
                finish();
                break;
            case R.id.tv_save:
                // Builds the weekday mask by adding one distinct bit per selected day; for
                // example, week_1 and week_3 give 0x01 + 0x04 = 0x05, and all seven give 0x7F,
                // which fits in a byte.
                int weekvalue = 0;
                if (week_1) {
                    weekvalue += 0x01;
                }
                if (week_2) {
                    weekvalue += 0x02;
                }
                if (week_3) {
                    weekvalue += 0x04;
                }
                if (week_4) {
                    weekvalue += 0x08;
                }
                if (week_5) {
                    weekvalue += 0x10;
                }
                if (week_6) {
                    weekvalue += 0x20;
                }
                if (week_7) {
                    weekvalue += 0x40;
                }

                // Arguments go in the order mask, speed, strength, start hour and minute, end hour
                // and minute. The saving popup shown next is removed about 300 ms later by
                // uiHandle, not by a reply.
                setDownLoad((byte) weekvalue, (byte) speedProgress, (byte) strengthProgress,
                        starthour,
                        starminute, endhour, endmimute);
                showlaoddingwindow();
                break;
            case R.id.rl_start_time_layout:
                // time tells onTimeChanged and showPopupWindow which end of the window the picker
                // edits.
                time = 1;
                showPopupWindow();
                break;
            case R.id.rl_end_time_layout:
                time = 2;
                showPopupWindow();
                break;
            case R.id.bt_cloudy_preview_mode:
                // The label switches to the stop text while preview runs. The preview frame
                // carries the speedProgress and strengthProgress values at that moment, so moving
                // a seek bar during preview sends nothing until preview is started again.
                if (bt_cloudy_preview_mode.isChecked()) {
                    bt_cloudy_preview_mode.setText(R.string.stop_preview_mode);
                    startPreviewMode();
                } else {
                    bt_cloudy_preview_mode.setText(R.string.preview_mode);
                    stopPreviewMode();
                }
                break;
            case R.id.rl_repeat_layout:
                // Passes the current weekday flags to RepeatDayActivity; request code 111 is the
                // one onActivityResult checks before it reads the returned flags.
                startActivityForResult(new Intent(CloudyActivity.this, RepeatDayActivity.class)
                        .putExtra("week_7", week_7).putExtra("week_1", week_1)
                        .putExtra("week_2", week_2).putExtra("week_3", week_3)
                        .putExtra("week_4", week_4).putExtra("week_5", week_5)
                        .putExtra("week_6", week_6), 111);
                break;
            case R.id.on_off:
                // The switch sends its new state at once as a one-byte frame, apart from saving;
                // the same field is included again in the next save frame.
                onoffvalue = on_off.isChecked() ? (byte) 1 : (byte) 0;
                onoff(onoffvalue);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars share this listener, and identity picks the field to change. Values are
        // stored one-based, so progress 49 shows and sends 50. The method also runs when the
        // receiver calls setProgress, which keeps the fields in step with a reply.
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

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Runs on every wheel change, not only on confirm, so each intermediate value is checked
        // and, if valid, stored at once.
        switch (time) {
            case 1:
                // The start must be earlier than the current end and cannot be 23:59. For example,
                // with the end at 18:00 (1080 minutes), choosing 19:00 gives 1140 ≥ 1080, so only
                // the tip is shown and the stored start and its label stay unchanged.
                tempTime = hourOfDay * 60 + minute;
                if (tempTime >= endTime || tempTime == 23 * 60 + 59) {
                    Toast.makeText(this, R.string.time_tips, Toast.LENGTH_SHORT).show();
                } else {
                    String sour, minu;
                    // Zero-pads each part to two digits, so 7:05 is shown as 07:05.
                    if (hourOfDay < 10) {
                        sour = "0" + hourOfDay;
                    } else {
                        sour = "" + hourOfDay;
                    }
                    if (minute < 10) {
                        minu = "0" + minute;
                    } else {
                        minu = "" + minute;
                    }

                    tv_start_time.setText(sour + ":" + minu);
                    startTime = hourOfDay * 60 + minute;
                    starthour = (byte) hourOfDay;
                    starminute = (byte) minute;
                }
                break;
            case 2:
                tempTime = hourOfDay * 60 + minute;
                // The end must be later than the stored start and cannot be 00:00. With the start
                // at 08:30 (510), choosing 08:00 (480) is rejected, while 09:00 (540) is accepted
                // and stored.
                if (tempTime <= startTime || tempTime == 0) {
                    Toast.makeText(this, R.string.time_tips, Toast.LENGTH_SHORT).show();
                } else {
                    String hour, min;
                    if (hourOfDay < 10) {
                        hour = "0" + hourOfDay;
                    } else {
                        hour = "" + hourOfDay;
                    }
                    if (minute < 10) {
                        min = "0" + minute;
                    } else {
                        min = "" + minute;
                    }
                    tv_end_time.setText(hour + ":" + min);
                    endTime = hourOfDay * 60 + minute;
                    endhour = (byte) hourOfDay;
                    endmimute = (byte) minute;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts playback each time the activity becomes visible.
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Opens a 24-hour time picker in a focusable bottom popup. The picker is preset to the stored
     * start or end according to time, and this activity is its change listener, so onTimeChanged
     * sees every change.
     */
    private void showPopupWindow() {
        //加载弹出框的布局
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.cloudy_timer_pop_layout, null);
        //PopupWindow浮动下拉框布局
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        if (time == 1) {
            timePicker.setCurrentHour((int) starthour);
            timePicker.setCurrentMinute((int) starminute);
        } else if (time == 2) {
            timePicker.setCurrentHour((int) endhour);
            timePicker.setCurrentMinute((int) endmimute);
        }
        timePicker.setOnTimeChangedListener(this);
        timePicker.setOnClickListener(this);
        // The popup is anchored at the bottom using a freshly inflated copy of the screen layout,
        // not a view from the displayed hierarchy.
        View rootview = LayoutInflater.from(this).inflate(R.layout.cloudy_layout, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the repeat screen with request 111 updates the flags; a
        // cancel keeps the previous selection and label.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            week_7 = data.getBooleanExtra("week_7", false);
            week_1 = data.getBooleanExtra("week_1", false);
            week_2 = data.getBooleanExtra("week_2", false);
            week_3 = data.getBooleanExtra("week_3", false);
            week_4 = data.getBooleanExtra("week_4", false);
            week_5 = data.getBooleanExtra("week_5", false);
            week_6 = data.getBooleanExtra("week_6", false);

            // Builds the label in week_1 to week_7 order, separated by spaces. All seven days
            // collapse into the single all-days string, and no days falls back to the no-repeat
            // string.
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

            if (week_1 && week_2
                    && week_3 && week_4 && week_5 && week_6
                    && week_7) {
                buffer = new StringBuffer();
                buffer.append(getString(R.string.week_all));
            }
            tv_repeat_content.setText(buffer);
            if (buffer.length() < 1) {
                tv_repeat_content.setText(getString(R.string.is_repeat));
            }
        }
    }

    private void onoff(byte value) {
        // On/off frame: the single value byte is the whole payload, matching the length bytes 0x00
        // and 0x01.
        byte req[] = {(byte) 0xc0, // 报文头 固定
                (byte) 0x0a,
                (byte) 0x11,  // 固定 发送方：移动端
                (byte) 0x01,  // 固定 接收方：handle
                (byte) 0x13,  // 命令字
                (byte) 0x32,  // 子命令
                (byte) 0x00,  // length 高4位
                (byte) 0x01,   // length低四位
                value,
                (byte) 0x00  // 校验和
        };
        // The last slot stays 0 until this line, so getAddValue receives the whole frame, zero
        // placeholder included, and its result replaces that slot.
        req[req.length - 1] = RoverGlobal.getInstance().getAddValue(req, req.length);
        RoverGlobal.getInstance().connect.write(req);
    }

    /**
     * Save frame with eight payload bytes to match length 0x08: onoffvalue first, then mask,
     * speed, strength, start hour and minute, end hour and minute. The on/off byte comes from the
     * field, not a parameter, so it holds the last switch toggle or reply.
     */
    public void setDownLoad(byte value, byte sp, byte ss, byte Sthour, byte Stmintute,
                            byte Edthour,
                            byte Edtmintute) {
        byte req[] = {(byte) 0xc0, // 报文头 固定
                (byte) 0x0a,
                (byte) 0x11,  // 固定 发送方：移动端
                (byte) 0x01,  // 固定 接收方：handle
                (byte) 0x17,  // 命令字
                (byte) 0x00,  // 子命令
                (byte) 0x00,  // length 高4位
                (byte) 0x08,   // length低四位
                onoffvalue,
                value,
                sp,
                ss,
                Sthour,
                Stmintute,
                Edthour,
                Edtmintute,
                (byte) 0x00  // 校验和
        };
        req[req.length - 1] = RoverGlobal.getInstance().getAddValue(req, req.length);
        RoverGlobal.getInstance().connect.write(req);
    }

    /**
     * Preview frame with two payload bytes, speed then strength, taken from the current one-based
     * seek bar fields.
     */
    public void startPreviewMode() {
        byte req[] = {(byte) 0xc0, // 报文头 固定
                (byte) 0x0a,
                (byte) 0x11,  // 固定 发送方：移动端
                (byte) 0x01,  // 固定 接收方：handle
                (byte) 0x19,  // 命令字
                (byte) 0x01,  // 子命令
                (byte) 0x00,  // length 高4位
                (byte) 0x02,   // length低四位
                (byte) speedProgress,
                (byte) strengthProgress, (byte) 0x00  // 校验和
        };
        req[req.length - 1] = RoverGlobal.getInstance().getAddValue(req, req.length);
        RoverGlobal.getInstance().connect.write(req);
    }

    /**
     * Request with no payload (length 0); its command 0x1a and sub-command 0x39 are the pair the
     * receiver matches when it handles the reply.
     */
    private void readData() {
        byte req[] = {(byte) 0xc0, // 报文头 固定
                (byte) 0x0a,
                (byte) 0x11,  // 固定 发送方：移动端
                (byte) 0x01,  // 固定 接收方：handle
                (byte) 0x1a,  // 命令字
                (byte) 0x39,  // 子命令
                (byte) 0x00,  // length 高4位
                (byte) 0x00,   // length低四位
                (byte) 0x00  // 校验和
        };
        req[req.length - 1] = RoverGlobal.getInstance().getAddValue(req, req.length);
        RoverGlobal.getInstance().connect.write(req);
    }

    /**
     * Stop frame with no payload; it is sent when the preview toggle is unchecked, and by the back
     * key and back button while preview runs.
     */
    public void stopPreviewMode() {
        byte req[] = {(byte) 0xc0, // 报文头 固定
                (byte) 0x0a,
                (byte) 0x11,  // 固定 发送方：移动端
                (byte) 0x01,  // 固定 接收方：handle
                (byte) 0x33,  // 命令字
                (byte) 0x00,  // 子命令
                (byte) 0x00,  // length 高4位
                (byte) 0x00,   // length低四位
                (byte) 0x00  // 校验和
        };
        req[req.length - 1] = RoverGlobal.getInstance().getAddValue(req, req.length);
        RoverGlobal.getInstance().connect.write(req);

    }

    /**
     * Parses settings replies: byte 4 is the command and byte 5 the sub-command, the same
     * positions as in outgoing frames. Any other pair is ignored once the loading view has been
     * closed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	closedLoadingView();
            if (intent.getAction() == Constant.CLOUDY_ACTION) {
                byte[] bs = intent.getByteArrayExtra("socket_data");
                // Returns early when the intent has no socket_data extra; the loading view has
                // already been closed by then.
                if(bs==null){
                	return;
                }
                switch (bs[4]) {
                    case 0x1a:
                        switch (bs[5]) {
                            case 0x39:
                                byte onoffvalue = bs[7];
                                // Reply layout: byte 8 is on/off, bytes 9 to 12 are start hour,
                                // start minute, end hour and end minute, byte 13 is speed, byte 14
                                // is strength and byte 15 is the weekday mask.
                                byte s_onoff = bs[8];
                                byte starthour = bs[9];
                                byte strminute = bs[10];
                                byte edthour = bs[11];
                                byte stdminute = bs[12];
                                byte sp_seek = bs[13];
                                byte ss_seek = bs[14];
                                byte weekMask = bs[15];
                               
                                // Copies the reply into the fields that save and the pickers use,
                                // so a save right after a reply resends the device's own values
                                // unless the user has changed them.
                                CloudyActivity.this.onoffvalue = s_onoff;
                                if (s_onoff == 1) {
                                    on_off.setChecked(true);
                                } else {
                                    on_off.setChecked(false);
                                }
                                CloudyActivity.this.starthour = starthour;
                                CloudyActivity.this.starminute = strminute;
                                CloudyActivity.this.endhour = edthour;
                                CloudyActivity.this.endmimute = stdminute;
                                String shour = "";
                                String smintute = "";
                                String ehour = "";
                                String emimute = "";
                                // Same two-digit padding as onTimeChanged, applied to all four
                                // reply values.
                                if (starthour < 10) {
                                    shour = "0" + starthour;
                                } else {
                                    shour = "" + starthour;
                                }
                                if (strminute < 10) {
                                    smintute = "0" + strminute;
                                } else {
                                    smintute = "" + strminute;
                                }
                                if (edthour < 10) {
                                    ehour = "0" + edthour;
                                } else {
                                    ehour = "" + edthour;
                                }
                                if (stdminute < 10) {
                                    emimute = "0" + stdminute;
                                } else {
                                    emimute = "" + stdminute;
                                }
                                // Recomputes the minute totals so onTimeChanged validates against
                                // the device's window; for example, 07:15 to 21:40 gives 435 and
                                // 1300.
                                CloudyActivity.this.startTime = starthour * 60 + strminute;//开始时间
                                CloudyActivity.this.endTime = edthour * 60 + stdminute;//结束时间
                                tv_start_time.setText(shour + ":" + smintute);
                                tv_end_time.setText(ehour + ":" + emimute);
                                tv_strength_count.setText(ss_seek + "%");
                                tv_speed_count.setText(sp_seek + getString(R.string.greed));
                                // Reply values are one-based, so a value of 1 becomes progress 0.
                                // setProgress then triggers onProgressChanged whenever the
                                // position changes, which rewrites the labels and progress fields
                                // the same way.
                                sb_strength_seekbar.setProgress(ss_seek - 1);
                                sb_speed_seekbar.setProgress(sp_seek - 1);
                                // Decodes each mask bit into its weekday flag, the reverse of the
                                // save handler's sum; for example, mask 0x41 sets only week_1 and
                                // week_7.
                                if ((weekMask & 0x01) == 0x01) {
                                    week_1 = true;
                                } else {
                                    week_1 = false;
                                }
                                if ((weekMask & 0x02) == 0x02) {
                                    week_2 = true;
                                } else {
                                    week_2 = false;
                                }
                                if ((weekMask & 0x04) == 0x04) {
                                    week_3 = true;
                                } else {
                                    week_3 = false;
                                }
                                if ((weekMask & 0x08) == 0x08) {
                                    week_4 = true;
                                } else {
                                    week_4 = false;
                                }
                                if ((weekMask & 0x10) == 0x10) {
                                    week_5 = true;
                                } else {
                                    week_5 = false;
                                }
                                if ((weekMask & 0x20) == 0x20) {
                                    week_6 = true;
                                } else {
                                    week_6 = false;
                                }
                                if ((weekMask & 0x40) == 0x40) {
                                    week_7 = true;
                                } else {
                                    week_7 = false;
                                }
                                // Uses the same label rule as onActivityResult: one entry per set
                                // flag, all seven replaced by the all-days string, and an empty
                                // result replaced by the no-repeat string.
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
                                    buffers.append(" ");
                                }

                                if (week_1 && week_2
                                        && week_3 && week_4 && week_5 && week_6
                                        && week_7) {
                                    buffers = new StringBuffer();
                                    buffers.append(getString(R.string.week_all));
                                }
                                tv_repeat_content.setText(buffers);
                                if (buffers.length() < 1) {
                                    tv_repeat_content.setText(getString(R.string.is_repeat));
                                }
                                break;
                        }
                        break;
                }
            }
        }
    };

    /**
     * Dismisses whichever popup mPopWindow refers to at run time; runOnUiThread keeps the dismiss
     * on the main thread.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    mPopWindow.dismiss();
                }
            });
        }
    };

    /**
     * Bound to the thread that creates the activity. Message 1 schedules the dismiss runnable 300
     * ms later, and other codes do nothing.
     */
    Handler uiHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    uiHandle.postDelayed(runnable, 300);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Shows a full-screen loading popup after a save. setFocusable(false) before showing lets key
     * events such as back still reach the activity, and the zero-delay message 1 starts the 300 ms
     * countdown to dismissal.
     */
    private void showlaoddingwindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.custom_progress_loading_dialog, null);
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.cloudy_layout, null);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(false);
        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        uiHandle.sendEmptyMessageDelayed(1, 0);
    }
}
