/*
 * Drives a screen that reads a daily schedule from a connected device, lets the user edit it and
 * sends it back, while a video loops in the background. onCreate sends a read request, and the
 * device's answer comes back as a local broadcast. That answer is decoded into the byte fields,
 * day flags and widgets. The dial listener, the weekday popup and the switch then update those
 * same fields, and the download click packs them into one frame for writeData. mPopWindow holds
 * whichever popup is open, and fast or slow previews run a one-second Timer countdown that
 * mHandler ends on the main thread.
 */
package com.norravik.app.sunrise.activity;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;
import com.norravik.view.ProgressBarView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the single click listener for its own views and for the views in both popups,
 * dispatching on view id in onClick.
 */
public class SunriseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds whichever popup was shown last, the weekday picker or the preview overlay; the
	 * countdown handler, the back key and several click cases all dismiss through this one field.
	 */
	private PopupWindow mPopWindow;
	private TextView dialog_tv,tv_sunrise_pop_cannel,tv_sunrise_pop_download;
	private LinearLayout ll_progress_layout,ll_time_night,ll_time_morning;
	private RelativeLayout rllayout,rl_slow_layout,rl_fast_layout;
	private VideoView videoView;
	private View contentView;
	private ImageView iv_pic;
	private ProgressBarView circle_progress_bar4;
	private TextView tv_time_night,tv_time_morning;
	private CheckBox cb_week_1,cb_week_2,cb_week_3,cb_week_4,cb_week_5,cb_week_6,cb_week_7,cb_week_all;
	private Switch on_off;
	/**
	 * Recreated for every preview by initTimer; destroyTimer cancels and nulls both, so a new
	 * preview never runs beside an old countdown.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Created on the main thread and fed by the timer task; what 110 is the only code posted. When
	 * the remaining milliseconds reach zero, it stops the timer, marks the countdown idle with
	 * curTime 0, stamps endTime with the clock and closes the overlay.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 110:
				long recLen = (long) msg.obj;
				if (recLen <= 0) {
					mTimer.cancel();
					curTime = 0;
					endTime = System.currentTimeMillis();
					mPopWindow.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * Length of the current preview countdown in milliseconds: 28000 for fast, 60000 for slow.
	 */
	private int delaytime=0;
	/**
	 * Day flags in bit order: week_1 is bit 0 of the device's day mask and week_7 is bit 6, both
	 * when decoding a reply and when building the download frame.
	 */
	private boolean week_1,week_2,week_3,week_4,week_5,week_6,week_7;
	/**
	 * After a reply, startTime and endTime hold minutes past 05:00 and 17:00; curTime is the
	 * countdown's remaining milliseconds, with 0 meaning no countdown runs.
	 */
	private long startTime,endTime,curTime;
	private byte onoffvalue=0;
	/**
	 * The defaults 05:00 and 17:00 are the dial's zero points, matching the bases the dial
	 * listener adds.
	 */
	private byte starthour=5;
	private byte starminute=0;
	private byte endhour=17;
	private byte endmimute=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sunrise_layout);
		initView();
		// The answer to this request arrives later through broadcastReceiver, which also closes
		// the loading view shown below.
		readData();
		String DisplayMode = getIntent().getStringExtra("DisplayMode");
		// Any non-empty DisplayMode extra hides the download icon and the on/off switch.
		if(!TextUtils.isEmpty(DisplayMode)){
			iv_pic.setVisibility(View.GONE);
			on_off.setVisibility(View.GONE);
		}
		showLoadingView();
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
				new IntentFilter(Constant.SUNRISE_ACTION));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the countdown here keeps ticks from reaching the handler after the screen is
		// gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		destroyTimer();
	}
	private void initView() {
		videoView = (VideoView) findViewById(R.id.sunrise_videoView);
		rllayout = (RelativeLayout) findViewById(R.id.sunrise_rl_vv_layout);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rllayout.getLayoutParams(); //取控件rllayout当前的布局参数
		// Pins the video to all four parent edges so it fills its container.
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(linearParams);
		Uri uri = Uri.parse("android.resource://com.norravik/2131558403");
		MediaController mediaCtlr = new MediaController(this);
		mediaCtlr.setMediaPlayer(videoView);
		// The controller is attached but hidden, so playback shows no controls.
		mediaCtlr.setVisibility(View.INVISIBLE);
		videoView.setMediaController(mediaCtlr);
		videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
		videoView.setVideoURI(uri);
		videoView.start();
		TextView s_back=(TextView)findViewById(R.id.tv_back);
		TextView textView_content=(TextView)findViewById(R.id.textView_content);
		textView_content.setText(R.string.sunrise_title);
		iv_pic=(ImageView)findViewById(R.id.iv_pic);
		iv_pic.setImageResource(R.mipmap.download_enable_icon);
		iv_pic.setVisibility(View.VISIBLE);
		iv_pic.setOnClickListener(this);
		s_back.setVisibility(View.VISIBLE);
		s_back.setOnClickListener(this);
		circle_progress_bar4=(ProgressBarView)findViewById(R.id.circle_progress_bar4);
		// The dial runs from 0 to 1000; the listener below maps that range onto 0 to 180 minutes
		// past the base hour.
		circle_progress_bar4.setMax(1000);
		circle_progress_bar4.setDraggingEnabled(true);
		ll_time_night=(LinearLayout)findViewById(R.id.ll_time_night);
		ll_time_morning=(LinearLayout)findViewById(R.id.ll_time_morning);
		tv_time_night=(TextView) findViewById(R.id.tv_time_night);
		tv_time_morning=(TextView) findViewById(R.id.tv_time_morning);
		ll_time_night.setOnClickListener(this);
		ll_time_morning.setOnClickListener(this);
		rl_slow_layout = (RelativeLayout) findViewById(R.id.rl_slow_layout);
		rl_fast_layout = (RelativeLayout) findViewById(R.id.rl_fast_layout);
		rl_slow_layout.setOnClickListener(this);
		rl_fast_layout.setOnClickListener(this);
		on_off=(Switch)findViewById(R.id.on_off);
		on_off.setOnClickListener(this);
		circle_progress_bar4.setOnRefreshTimeListener(new ProgressBarView.TimeListener() {
			
			@Override
			public void setRefreshTimeListener(int time, int timeType) {
				// Each dial step is 0.18 minutes. For example, time 500 gives s = 90, which lands
				// in the second band as hour 1 and 30 minutes.
				double s=time*0.18;
				// At the dial's end (1000) s is 180: three whole hours, matched by no branch below.
				int hour=3;
				double dminutes=0;
				if(s>=0&&s<60){
					hour=0;
					dminutes=s;
				}else if(s>=60&&s<120){
					hour=1;
					dminutes=s-60;
				}else if(s>=120&&s<180){
					hour=2;
					dminutes=s-120;
				}
				// Minutes are truncated to whole numbers and padded to two digits, so 5.4 shows as
				// 05.
				String minutes="";
				if(dminutes<10&&dminutes>=0){
							minutes="0"+(int)dminutes;
				}else{
							minutes=""+(int)dminutes;
				}
				// One dial edits either end, depending on timeType. Night adds 17 to the hour and
				// morning adds 5 and pads it, so time 500 shows 18:30 or 06:30; the byte fields
				// keep the same values for download.
				if(circle_progress_bar4.night==timeType){
					hour=hour+17;
				tv_time_night.setText(hour+":"+minutes);
				endhour=(byte) hour;
				endmimute=(byte) dminutes;
				}else if(circle_progress_bar4.morning==timeType){
					hour=hour+5;
					String shour="";
					if(hour<10&&hour>=0){
						shour="0"+hour;
					}else{
						shour=""+hour;
					}
				tv_time_morning.setText(shour+":"+minutes);
				starthour=(byte) hour;
				starminute=(byte) dminutes;
				}
			}
		});
	}
	/**
	 * Any broadcast on this action closes the loading view. Only a frame whose bytes 4 and 5 are
	 * 26 and 58, the pair readData sends, is decoded into the schedule.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closedLoadingView();
			if(Constant.SUNRISE_ACTION.equals(intent.getAction())){
				byte[] buffer = intent.getByteArrayExtra("socket_data");
				if(buffer!=null){
				byte buffer4 = buffer[4];
				byte buffer5 = buffer[5];
				switch (buffer4) {
				case 26:
					if(buffer5==58){
						byte buffer7 = buffer[7];
						byte buffer8 = buffer[8];
						byte buffer9 = buffer[9];
						byte buffer10 = buffer[10];
						byte buffer11 = buffer[11];
						byte buffer12 = buffer[12];
						byte buffer13 = buffer[13];
						// Byte 8 carries the on/off state; only 1 checks the switch.
						if(buffer8==01){
							//开
							on_off.setChecked(true);
						}else{
							//关
							on_off.setChecked(false);
						}
						// Bytes 10 to 13 are start hour, start minute, end hour and end minute,
						// each padded below 10, so 6 and 5 show as 06:05.
						String sHours="";
						if(buffer10<10){
							sHours="0"+buffer10;
						}else{
							sHours=""+buffer10;
						}
						String sMinutes="";
						if(buffer11<10){
							sMinutes="0"+buffer11;
						}else{
							sMinutes=""+buffer11;
						}
						String eHours="";
						if(buffer12<10){
							eHours="0"+buffer12;
						}else{
							eHours=""+buffer12;
						}
						String eMinutes="";
						if(buffer13<10){
							eMinutes="0"+buffer13;
						}else{
							eMinutes=""+buffer13;
						}
						starthour=buffer10;
						starminute=buffer11;
						endhour=buffer12;
						endmimute=buffer13;
						onoffvalue=buffer8;
						// Converts both times to minutes past their dial base: 06:30 and 18:30
						// both give 90.
						startTime=(buffer10-5)*60+buffer11;
						endTime=(buffer12-17)*60+buffer13;
						tv_time_morning.setText(sHours+":"+sMinutes);
						tv_time_night.setText(eHours+":"+eMinutes);
						// Only the morning value positions the dial: 90 * 1000 / 180 gives 500.
						circle_progress_bar4.setProgress(startTime*1000/180);
						// Byte 9 is the day mask, read by shifting and testing the low bit for
						// bits 0 to 6. For example, 65 (1 + 64) sets only week_1 and week_7.
						week_1=((buffer9%2)==1);
						week_2=(((buffer9>>1)%2)==1);
						week_3=(((buffer9>>2)%2)==1);
						week_4=(((buffer9>>3)%2)==1);
						week_5=(((buffer9>>4)%2)==1);
						week_6=(((buffer9>>5)%2)==1);
						week_7=(((buffer9>>6)%2)==1);
					}
					break;

				default:
					break;
				}
			}
		}
	}	
	};
	/**
	 * Builds a fresh task and timer without starting them; callers schedule the task every 1000
	 * ms. The first tick loads delaytime because curTime is 0, and each later tick removes 1000. A
	 * fast preview therefore posts 28000, 27000 and so on, down to 0 at the 29th tick, 28 seconds
	 * in.
	 */
	public void initTimer() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (curTime == 0) {
					curTime = delaytime;
				} else {
					curTime = curTime - 1000;
				}
				// The value goes through mHandler because the task runs on the timer's own thread,
				// while the popup must be closed on the main thread.
				Message message = new Message();
				message.what = 110;
				message.obj = curTime;
				mHandler.sendMessage(message);
			}
		};
		mTimer = new Timer();
	}
	/**
	 * The null checks let this run when nothing is scheduled, as in onDestroy or before a first
	 * preview.
	 */
	public void destroyTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with any popup open closes it, sends the stop-preview frame and resets the
		// countdown; the key still goes on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
			setStopPreview();
			if (curTime == 0) {
			}
			curTime = 0;
			destroyTimer();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Copies the all box's state to all seven day boxes and flags at once.
		case R.id.cb_week_all:
			cb_week_all.setChecked(cb_week_all.isChecked());
			boolean isCheckAll = cb_week_all.isChecked();
			cb_week_1.setChecked(isCheckAll);
			cb_week_2.setChecked(isCheckAll);
			cb_week_3.setChecked(isCheckAll);
			cb_week_4.setChecked(isCheckAll);
			cb_week_5.setChecked(isCheckAll);
			cb_week_6.setChecked(isCheckAll);
			cb_week_7.setChecked(isCheckAll);
			week_7 = isCheckAll;
			week_6 = isCheckAll;
			week_5 = isCheckAll;
			week_4 = isCheckAll;
			week_3 = isCheckAll;
			week_2 = isCheckAll;
			week_1 = isCheckAll;
			break;
		// Each day box updates its own flag, then setRefreshCheckbox re-derives the all box.
		case R.id.cb_week_1:
			cb_week_1.setChecked(cb_week_1.isChecked());
			week_1 = cb_week_1.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.cb_week_2:
			cb_week_2.setChecked(cb_week_2.isChecked());
			week_2 = cb_week_2.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.cb_week_3:
			cb_week_3.setChecked(cb_week_3.isChecked());
			week_3 = cb_week_3.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.cb_week_4:
			cb_week_4.setChecked(cb_week_4.isChecked());
			week_4 = cb_week_4.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.cb_week_5:
			cb_week_5.setChecked(cb_week_5.isChecked());
			week_5 = cb_week_5.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.cb_week_6:
			cb_week_6.setChecked(cb_week_6.isChecked());
			week_6 = cb_week_6.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.cb_week_7:
			cb_week_7.setChecked(cb_week_7.isChecked());
			week_7 = cb_week_7.isChecked();
			setRefreshCheckbox();
			break;
		case R.id.tv_sunrise_pop_download:
			// Packs the flags into a mask, with week_1 as 1 up to week_7 as 64, the layout the
			// receiver decodes. For example, days 1, 3 and 7 give 1 + 4 + 64 = 69.
			int iweek_day=0;
			if(week_1){
				iweek_day=iweek_day+1;
			}
			if(week_2){
				iweek_day=iweek_day+2;
			}
			if(week_3){
				iweek_day=iweek_day+4;
			}
			if(week_4){
				iweek_day=iweek_day+8;
			}
			if(week_5){
				iweek_day=iweek_day+16;
			}
			if(week_6){
				iweek_day=iweek_day+32;
			}
			if(week_7){
				iweek_day=iweek_day+64;
			}
			// The frame also carries the current on/off and start/end values; the picker closes
			// after sending.
			download((byte) iweek_day);
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
			break;
		case R.id.tv_sunrise_pop_cannel:
			// 自定义的单击事件
			if (mPopWindow != null) {
				mPopWindow.dismiss();
			}
			break;
		// Tapping the overlay ends the preview early: it sends the stop frame and clears the
		// countdown if one is running.
		case R.id.ll_progress_layout:
			// 自定义的单击事件
			mPopWindow.dismiss();
			setStopPreview();
			if (curTime == 0) {
			} else {
				curTime = 0;
				destroyTimer();
			}
			break;
		// With a popup open and no countdown, the break keeps the screen open after closing the
		// popup. With a countdown, it is cleared and the screen finishes. Without a popup, the
		// screen finishes directly.
		case R.id.tv_back:
			if (mPopWindow != null && mPopWindow.isShowing()) {
				mPopWindow.dismiss();
				setStopPreview();
				if(curTime==0){
					break;
				}
				curTime = 0;
				destroyTimer();
			}
			finish();
			break;
		case R.id.iv_pic:
			showPopupWindow(week_1, week_2, week_3, week_4, week_5, week_6, week_7);
			break;
		// Fast and slow differ only in the code sent (1 or 2) and the countdown length. The old
		// timer is destroyed first, and the new task starts at once and repeats every second.
		case R.id.rl_fast_layout:
			showlaoddingwindow(R.string.fast_preview);
			setpreview((byte) 0x01);
			delaytime = 28 * 1000;
			destroyTimer();
			initTimer();
			mTimer.schedule(mTimerTask, 0, 1000);
			break;
		case R.id.rl_slow_layout:
			showlaoddingwindow(R.string.slow_preview);
			setpreview((byte) 0x02);
			delaytime = 60 * 1000;
			destroyTimer();
			initTimer();
			mTimer.schedule(mTimerTask, 0, 1000);
			break;
		case R.id.ll_time_night:
			// Reads the end time back from its label in the H:MM form written above and turns it
			// into a dial position, so 18:30 gives 90 minutes and 500. setTime then switches the
			// dial to the night value.
			String night=tv_time_night.getText().toString();
			String[] string_night=night.split(":");
			int hour_ht=Integer.valueOf(string_night[0]);
			int minutes_hm=Integer.valueOf(string_night[1]);
			int night_time=(hour_ht-17)*60+minutes_hm;
			int n_progress=night_time*1000/180;
			circle_progress_bar4.setProgress(n_progress);
			circle_progress_bar4.setTime(circle_progress_bar4.night);
			break;
		case R.id.ll_time_morning:
			// Same conversion for the start time around the 05:00 base: 06:30 gives 500.
			String morning=tv_time_morning.getText().toString();
			String[] string_morning=morning.split(":");
			int hour_lt=Integer.valueOf(string_morning[0]);
			int minutes_lm=Integer.valueOf(string_morning[1]);
			int morning_time=(hour_lt-5)*60+minutes_lm;
			int m_progress=morning_time*1000/180;
			circle_progress_bar4.setProgress(m_progress);
			circle_progress_bar4.setTime(circle_progress_bar4.morning);
			break;
		// The new switch state is sent at once and kept in onoffvalue, which download sends as
		// well.
		case R.id.on_off:
			if(on_off.isChecked()){
				onoffvalue=1;
			}else{
				onoffvalue=0;
			}
			onoff(onoffvalue);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Checks the all box only when each of the seven day boxes is checked.
	 */
	private void setRefreshCheckbox() {
		if (cb_week_1.isChecked() && cb_week_2.isChecked() && cb_week_3.isChecked() && cb_week_4.isChecked()
				&& cb_week_5.isChecked() && cb_week_6.isChecked() && cb_week_7.isChecked()) {
			cb_week_all.setChecked(true);
		} else {
			cb_week_all.setChecked(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Resumes the background video each time the screen becomes visible again.
		if (videoView != null) {
			videoView.start();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	/**
	 * Inflates a new picker on every call, so the cb_ fields point at the latest popup's boxes.
	 * The parameters shadow the flag fields and only seed the boxes.
	 */
	private void showPopupWindow(boolean week_1, boolean week_2, boolean week_3, boolean week_4, boolean week_5,
			boolean week_6, boolean week_7) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.sunrise_downloading_popwindow_layout, null);
		mPopWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		cb_week_1 = (CheckBox) contentView.findViewById(R.id.cb_week_1);
		cb_week_2 = (CheckBox) contentView.findViewById(R.id.cb_week_2);
		cb_week_3 = (CheckBox) contentView.findViewById(R.id.cb_week_3);
		cb_week_4 = (CheckBox) contentView.findViewById(R.id.cb_week_4);
		cb_week_5 = (CheckBox) contentView.findViewById(R.id.cb_week_5);
		cb_week_6 = (CheckBox) contentView.findViewById(R.id.cb_week_6);
		cb_week_7 = (CheckBox) contentView.findViewById(R.id.cb_week_7);
		cb_week_all = (CheckBox) contentView.findViewById(R.id.cb_week_all);
		tv_sunrise_pop_cannel = (TextView) contentView.findViewById(R.id.tv_sunrise_pop_cannel);
		tv_sunrise_pop_download = (TextView) contentView.findViewById(R.id.tv_sunrise_pop_download);
		tv_sunrise_pop_cannel.setOnClickListener(this);
		tv_sunrise_pop_download.setOnClickListener(this);
		cb_week_1.setOnClickListener(this);
		cb_week_2.setOnClickListener(this);
		cb_week_3.setOnClickListener(this);
		cb_week_4.setOnClickListener(this);
		cb_week_5.setOnClickListener(this);
		cb_week_6.setOnClickListener(this);
		cb_week_7.setOnClickListener(this);
		cb_week_all.setOnClickListener(this);
		cb_week_1.setChecked(week_1);
		cb_week_2.setChecked(week_2);
		cb_week_3.setChecked(week_3);
		cb_week_4.setChecked(week_4);
		cb_week_5.setChecked(week_5);
		cb_week_6.setChecked(week_6);
		cb_week_7.setChecked(week_7);
		setRefreshCheckbox();
		View rootview = LayoutInflater.from(this).inflate(R.layout.sunrise_layout, null);
		mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a full-screen, non-focusable overlay with the given message while a preview runs. It
	 * replaces mPopWindow, so the countdown handler closes this overlay.
	 */
	private void showlaoddingwindow(int name) {
		contentView = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
		mPopWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		dialog_tv = (TextView) contentView.findViewById(R.id.dialog_tv);
		dialog_tv.setText(name);
		ll_progress_layout = (LinearLayout) contentView.findViewById(R.id.ll_progress_layout);
		ll_progress_layout.setOnClickListener(this);
		View rootview = LayoutInflater.from(this).inflate(R.layout.sunrise_layout, null);
		mPopWindow.setOutsideTouchable(false);
		mPopWindow.setFocusable(false);
		mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
	private void setpreview(byte value){
		// Every frame here shares its first four bytes and ends with a 0 slot that writeData
		// overwrites.
		byte[] bytes = new byte[]{-64, 10, 17, 1, 25, 3, 0, 1, value, 0};
		writeData(bytes);
	}
	private void onoff(byte value){
		byte[] bytes = new byte[]{-64, 10, 17, 1, 19, 51, 0, 1, value, 0};
		writeData(bytes);
	}
	private void setStopPreview(){
		byte[] bytes = new byte[]{-64, 10, 17, 1, 51, 0, 0, 0, 0};
		writeData(bytes);
	}
	private void download(byte value){
		// Bytes 8 to 13 carry on/off, day mask, start hour, start minute, end hour and end minute,
		// the same positions the receiver decodes from a reply.
		byte[] bytes = new byte[]{-64, 10, 17, 1, 52, 0 ,0, 6,onoffvalue,value,starthour,starminute,endhour,endmimute, 0};
		writeData(bytes);
	}
	
	private void readData(){
		// Positions 4 and 5 hold the 26 and 58 that broadcastReceiver matches in the reply.
		byte[] bytes = new byte[]{-64, 10, 17, 1, 26, 58, 0, 0, 0};
		writeData(bytes);
	}
	/**
	 * On the first completion, this restarts the video and turns on looping, so later passes
	 * repeat inside the player.
	 */
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			videoView.start();
			mp.setLooping(true);
		}
	}
	/**
	 * Overwrites the last element of the caller's array with getAddValue over the whole array, so
	 * each frame needs a spare final slot. The array is changed in place before it is written to
	 * the shared connection.
	 */
	public void writeData(byte[] bytes) {
		bytes[bytes.length-1]= RoverGlobal.getInstance().getAddValue(bytes,bytes.length);
		RoverGlobal.getInstance().connect.write(bytes);
	}
}
