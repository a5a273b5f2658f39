/*
 * Lets a user set up to five channel levels with sliders, and sends them as byte frames through
 * RoverGlobal's shared connection while showing the levels read back from the device. onCreate
 * builds the views, shows a loading view and registers a local receiver for MANUAL_ACTION. If a
 * DisplayMode extra is given it enters demo mode and sends an opening frame. onStart asks for the
 * current levels, and the broadcast reply hides the loading view and moves the sliders. Slider
 * movement sends all five levels, throttled while dragging and unthrottled on release, and Back
 * sends a closing frame in demo mode before finishing.
 */
package com.norravik.app.manual.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;

/**
 * 阵列遥控
 */
public class ManualActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	
	/**
	 * Five identical slider rows A to E, each a container holding an id label, a percent label and
	 * a SeekBar.
	 */
	private SeekBar manual_sb_seekbar_a,manual_sb_seekbar_b,manual_sb_seekbar_c,manual_sb_seekbar_d,manual_sb_seekbar_e;
	private TextView manual_tv_id_a,manual_tv_countr_a,manual_tv_id_b,manual_tv_countr_b,manual_tv_id_c;
	private TextView manual_tv_countr_c,manual_tv_id_d,manual_tv_countr_d,manual_tv_id_e,manual_tv_countr_e;
	private RelativeLayout manual_seekbar_a,manual_seekbar_b,manual_seekbar_c,manual_seekbar_d,manual_seekbar_e;
	
	/**
	 * Timestamps of consecutive progress callbacks, used to throttle frames sent while a slider is
	 * dragged.
	 */
	private long startTime, endTime;
	/**
	 * Latest progress of each slider; every frame carries all five, not only the one that moved.
	 */
	private int progress1, progress2, progress3,progress4, progress5;

	/**
	 * Chooses the mode byte sent by onOff and whether Back sends a closing frame.
	 */
	private boolean isDemoStatus=false;
	/**
	 * Per-slider flags: a slider's first progress callback only records its value and sends
	 * nothing, and later callbacks may send.
	 */
	private boolean seekbarA=false,seekbarB=false,seekbarC=false,seekbarD=false,seekbarE=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_layout);
		initview();
		showLoadingView();
		// The receiver must be unregistered in onDestroy; the two calls are paired for the
		// activity's lifetime.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(Constant.MANUAL_ACTION));
		String DisplayMode = getIntent().getStringExtra("DisplayMode");//用于区分演示遥控跟阵列遥控的标识
		// Any non-empty DisplayMode value switches to demo mode; a missing or empty extra keeps
		// the normal mode.
		if (!TextUtils.isEmpty(DisplayMode)) {
			isDemoStatus=true;
			byte[] bb = new byte[] { (byte) 0xC0, 0x0A, 0x11, 0x01, 0x26, 0x00, 0x00, 0x00, 0x00 };
			// The trailing zero is overwritten with getAddValue computed over the bytes before it,
			// as in every frame sent here.
			bb[bb.length - 1] = RoverGlobal.getInstance().getAddValue(bb,bb.length - 1);
			RoverGlobal.getInstance().connect.write(bb);
		}

		
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each return to the foreground, so the sliders are refreshed from the device
		// every time, not only on creation.
		readData();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

	}

	/** 获取灯具点动数据 发送读取指令 **/
	private void readData() {
		byte[] bytes = new byte[] { (byte)0XC0, 0x0A, 0x11, 0x01, 0x1A,0x16, 0x00,0x00,0x00};
		bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes, bytes.length - 1);
		RoverGlobal.getInstance().connect.write(bytes);
	}

	private void initview() {
		TextView s_back = (TextView) findViewById(R.id.tv_back);
		TextView s_content = (TextView) findViewById(R.id.textView_content);
		s_content.setText(R.string.manual_title);
		manual_seekbar_a = (RelativeLayout) findViewById(R.id.manual_seekbar_a);
		manual_seekbar_b = (RelativeLayout) findViewById(R.id.manual_seekbar_b);
		manual_seekbar_c = (RelativeLayout) findViewById(R.id.manual_seekbar_c);
		manual_seekbar_d = (RelativeLayout) findViewById(R.id.manual_seekbar_d);
		manual_seekbar_e = (RelativeLayout) findViewById(R.id.manual_seekbar_e);
		s_back.setVisibility(View.VISIBLE);
		s_back.setOnClickListener(this);
		// Must run after the five containers are found; the count comes from the stored
		// ControlNumber setting, default 5.
		setnumber(getSP(this, "ControlNumber", 5));
		
		// Each row reuses the same child ids, so every lookup is scoped to its container rather
		// than the activity.
		manual_tv_id_a = (TextView) manual_seekbar_a.findViewById(R.id.manual_tv_id);
		manual_tv_countr_a = (TextView) manual_seekbar_a.findViewById(R.id.manual_tv_count);
		manual_sb_seekbar_a = (SeekBar) manual_seekbar_a.findViewById(R.id.manual_sb_seekbar);
		manual_tv_id_b = (TextView) manual_seekbar_b.findViewById(R.id.manual_tv_id);
		manual_tv_countr_b = (TextView) manual_seekbar_b.findViewById(R.id.manual_tv_count);
		manual_sb_seekbar_b = (SeekBar) manual_seekbar_b.findViewById(R.id.manual_sb_seekbar);
		manual_tv_id_c = (TextView) manual_seekbar_c.findViewById(R.id.manual_tv_id);
		manual_tv_countr_c = (TextView) manual_seekbar_c.findViewById(R.id.manual_tv_count);
		manual_sb_seekbar_c = (SeekBar) manual_seekbar_c.findViewById(R.id.manual_sb_seekbar);
		manual_tv_id_d = (TextView) manual_seekbar_d.findViewById(R.id.manual_tv_id);
		manual_tv_countr_d = (TextView) manual_seekbar_d.findViewById(R.id.manual_tv_count);
		manual_sb_seekbar_d = (SeekBar) manual_seekbar_d.findViewById(R.id.manual_sb_seekbar);
		manual_tv_id_e = (TextView) manual_seekbar_e.findViewById(R.id.manual_tv_id);
		manual_tv_countr_e = (TextView) manual_seekbar_e.findViewById(R.id.manual_tv_count);
		manual_sb_seekbar_e = (SeekBar) manual_seekbar_e.findViewById(R.id.manual_sb_seekbar);
		
		// Labels start from the layout's initial progress until the device reply or the user
		// changes the sliders.
		manual_tv_countr_a.setText(manual_sb_seekbar_a.getProgress() + "%");
		manual_tv_countr_b.setText(manual_sb_seekbar_b.getProgress() + "%");
		manual_tv_countr_c.setText(manual_sb_seekbar_c.getProgress() + "%");
		manual_tv_countr_d.setText(manual_sb_seekbar_d.getProgress() + "%");
		manual_tv_countr_e.setText(manual_sb_seekbar_e.getProgress() + "%");
		
		manual_sb_seekbar_a.setOnSeekBarChangeListener(this);
		manual_sb_seekbar_b.setOnSeekBarChangeListener(this);
		manual_sb_seekbar_c.setOnSeekBarChangeListener(this);
		manual_sb_seekbar_d.setOnSeekBarChangeListener(this);
		manual_sb_seekbar_e.setOnSeekBarChangeListener(this);
		
		manual_tv_id_a.setText("A");
		manual_tv_id_b.setText("B");
		manual_tv_id_c.setText("C");
		manual_tv_id_d.setText("D");
		manual_tv_id_e.setText("E");
	}

	private void setnumber(int number) {
		// Shows the first number rows and hides the rest; a value outside 1 to 5 leaves the
		// visibility the layout gave.
		switch (number) {
		case 1:
			manual_seekbar_a.setVisibility(View.VISIBLE);
			manual_seekbar_b.setVisibility(View.GONE);
			manual_seekbar_c.setVisibility(View.GONE);
			manual_seekbar_d.setVisibility(View.GONE);
			manual_seekbar_e.setVisibility(View.GONE);
			break;
		case 2:
			manual_seekbar_a.setVisibility(View.VISIBLE);
			manual_seekbar_b.setVisibility(View.VISIBLE);
			manual_seekbar_c.setVisibility(View.GONE);
			manual_seekbar_d.setVisibility(View.GONE);
			manual_seekbar_e.setVisibility(View.GONE);
			break;
		case 3:
			manual_seekbar_a.setVisibility(View.VISIBLE);
			manual_seekbar_b.setVisibility(View.VISIBLE);
			manual_seekbar_c.setVisibility(View.VISIBLE);
			manual_seekbar_d.setVisibility(View.GONE);
			manual_seekbar_e.setVisibility(View.GONE);
			break;
		case 4:
			manual_seekbar_a.setVisibility(View.VISIBLE);
			manual_seekbar_b.setVisibility(View.VISIBLE);
			manual_seekbar_c.setVisibility(View.VISIBLE);
			manual_seekbar_d.setVisibility(View.VISIBLE);
			manual_seekbar_e.setVisibility(View.GONE);
			break;
		case 5:
			manual_seekbar_a.setVisibility(View.VISIBLE);
			manual_seekbar_b.setVisibility(View.VISIBLE);
			manual_seekbar_c.setVisibility(View.VISIBLE);
			manual_seekbar_d.setVisibility(View.VISIBLE);
			manual_seekbar_e.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// In demo mode the closing frame is written before finish so the device leaves demo
			// mode with the screen.
			if(isDemoStatus){
				byte[] bb = new byte[] { (byte) 0xC0, 0x0A, 0x11, 0x01, 0x28, 0x00, 0x00, 0x00, 0x00 };
				bb[bb.length - 1] = RoverGlobal.getInstance().getAddValue(bb,
						bb.length - 1);
				RoverGlobal.getInstance().connect.write(bb);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The loading view is closed on any delivered broadcast, even one whose data is absent
			// or does not match.
			closedLoadingView();
			if (Constant.MANUAL_ACTION.equals(intent.getAction())) {
				byte buffer[] = intent.getByteArrayExtra("socket_data");
				if (buffer != null) {
					// Indexing assumes the frame is long enough: at least 6 bytes to read the pair
					// and 13 when it matches, or an ArrayIndexOutOfBoundsException is thrown.
					byte buffer4 = buffer[4];
					byte buffer5 = buffer[5];

					switch (buffer4) {
					// The pair 0x1A, 0x16 at bytes 4 and 5 is the same pair readData sends, so
					// only the reply to that request updates the sliders.
					case 0x1A:
						switch (buffer5) {
						case 0x16:
								byte value0=buffer[7];
								byte value1=buffer[8];
								byte value2=buffer[9];
								byte value3=buffer[10];
								byte value4=buffer[11];
								byte value5=buffer[12];
								System.out.println("progress:"+value1+"  "+value2+"  "+value3+"  "+value4+"  "+value5);
								// Each byte is widened as a signed value, so a level above 127
								// arrives negative. These setProgress calls also trigger
								// onProgressChanged, which does not check fromUser.
								manual_sb_seekbar_a.setProgress(value1);
								manual_sb_seekbar_b.setProgress(value2);
								manual_sb_seekbar_c.setProgress(value3);
								manual_sb_seekbar_d.setProgress(value4);
								manual_sb_seekbar_e.setProgress(value5);
							break;
						}

					}
				}

			}
		}
	};
	
	@Override
	public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
		// endTime holds the previous checked callback's time, so the gap measured is between
		// callbacks, not since the last send. With callbacks at 1000, 1015 and 1040 ms, the second
		// gap of 15 ms sends nothing and the third gap of 25 ms sends. A drag that reports every
		// 10 ms sends nothing until release.
		startTime = endTime;
		if (s.equals(manual_sb_seekbar_a)) {
			progress1 = progress;
			manual_tv_countr_a.setText(progress + "%");
			if (seekbarA) {
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 20) {
					// 调用发送命令
					onOff((byte) progress1, (byte) progress2, (byte) progress3,(byte)progress4,(byte)progress5);
				}
			}
			seekbarA = true;

		} else if (s.equals(manual_sb_seekbar_b)) {
			progress2 = progress;
			manual_tv_countr_b.setText(progress + "%");
			if (seekbarB) {
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 20) {

					onOff((byte) progress1, (byte) progress2, (byte) progress3,(byte)progress4,(byte)progress5);

				}
			}
			seekbarB = true;

		} else if (s.equals(manual_sb_seekbar_c)) {
			progress3 = progress;
			manual_tv_countr_c.setText(progress + "%");
			if (seekbarC) {
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 20) {

					onOff((byte) progress1, (byte) progress2, (byte) progress3,(byte)progress4,(byte)progress5);
				}
			}
			seekbarC = true;
		}
		else if (s.equals(manual_sb_seekbar_d)) {
			progress4 = progress;
			manual_tv_countr_d.setText(progress + "%");
			if(seekbarD){
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 20) {
					onOff((byte) progress1, (byte) progress2, (byte) progress3,(byte)progress4,(byte)progress5);
				}
			}
			seekbarD=true;
		}
		else if(s.equals(manual_sb_seekbar_e)){
			progress5 = progress;
			manual_tv_countr_e.setText(progress + "%");
			if (seekbarE) {
				endTime = System.currentTimeMillis();
				if (endTime - startTime > 20) {
					// 调用发送命令
					onOff((byte) progress1, (byte) progress2, (byte) progress3,(byte)progress4,(byte)progress5);

				}
			}
			seekbarE = true;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Release always sends the current five values with no throttle, so the final position
		// reaches the device even when every drag callback was skipped.
		onOff((byte)progress1, (byte)progress2, (byte)progress3,(byte)progress4,(byte)progress5);
	}

	/**
	 * 发送开关数据
	 */
	public void onOff(byte value1, byte value2, byte value3,byte value4,byte value5) {
		System.out.println("value1:"+value1+"  "+value2+"  "+value3+"  "+value4+" "+value5);
		// Demo mode only changes byte 4 of the frame; the layout of the level bytes is the same.
		byte bb=(byte)0x16;
		if(isDemoStatus){
			bb=(byte)0x3C;
		}
		int number=getSP(this, "ControlNumber", 5);//获取设置的灯具数量
		// Levels of hidden rows are sent as zero whatever their sliders hold; with 3 lights
		// configured, values 4 and 5 go out as 0.
		if(number==1){
			value2=value3=value4=value5=0;
		}
		if(number==2){
			value3=value4=value5=0;
		}
		if(number==3){
			value4=value5=0;
		}
		if(number==4){
			value5=0;
		}
		// A 14-byte frame with the five levels at indexes 8 to 12 and a final byte left for
		// getAddValue.
		byte[] bytes = new byte[] { (byte) 0XC0, 0x0A, 0x11, 0x01, bb, 0x00,0x00,0x05,value1,value2,value3,value4,value5,0x00};

		// Unlike the 9-byte frames, getAddValue here gets the full array length as its bound,
		// which includes the final byte still set to zero.
		bytes[bytes.length - 1] = RoverGlobal.getInstance().getAddValue(bytes,bytes.length);

		RoverGlobal.getInstance().connect.write(bytes);
	}
}
