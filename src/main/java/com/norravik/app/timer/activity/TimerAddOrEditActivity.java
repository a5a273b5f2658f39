/*
 * Edits one frame of a list of timed brightness frames for a device: the caller passes the list as
 * "data" and a time point in minutes as "time". initData finds the frame at that minute or inserts
 * a new one in time order, and initView binds the time picker, effect buttons and up to five
 * seekbars to that frame, redrawing the chart after each change. onStart enters timer mode and,
 * 150 ms later, sends the five current values; lifting a seekbar sends them again. The back icon,
 * also fired by the back key, returns the edited list as RESULT_OK, leaves timer mode and
 * finishes.
 */
package com.norravik.app.timer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Utils;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.util.ArrayList;

public class TimerAddOrEditActivity extends BaseActivity {
	private static final String TAG = "TimerAddOrEditActivity";
	private ImageView mBack;
	private RadioButton mBtnGradient;
	private RadioButton mBtnJumping;
	private ChartView mChartView;
    private TextView mTvBrightness1;
    private TextView mTvBrightness2;
    private TextView mTvBrightness3;
    private TextView mTvBrightness4;
    private TextView mTvBrightness5;

	private TimePicker mTimePicker;
	private RadioGroup mGroupEffect;
	private TextView mTvTime;
	private VerticalSeekBar mSeekbar1;
	private VerticalSeekBar mSeekbar2;
	private VerticalSeekBar mSeekbar3;
	private VerticalSeekBar mSeekbar4;
	private VerticalSeekBar mSeekbar5;

	/**
	 * The same object as one element of frameDataList, so edits made through it show up in the
	 * list that the chart draws and the back icon returns.
	 */
	private FrameData currentFrameData;
	/**
	 * Requested time point as hour * 60 + minute; for example, 450 is 07:30.
	 */
	private int time;
	private ArrayList<FrameData> frameDataList;

	/**
	 * Last brightness of each channel in percent. These are cast to bytes when sent, and 0 to 100
	 * fits without sign change.
	 */
	private int value1, value2, value3, value4, value5;

	/**
	 * Stays at 5 until initView reads the stored setting, so initData, which runs first, fills all
	 * five slots of a new frame.
	 */
	private int brightnessCount = 5;

	private Handler handler = new Handler();

	private Handler handler_send = new Handler();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_add_or_edit_layout);
		
		// initData must run before initView, which reads currentFrameData and frameDataList
		// without checking them.
		initData();
		initView();
		

	}

	@Override
	protected void onStart() {
		super.onStart();
		startTimerMode();
		// Gives the enter-timer-mode command a 150 ms lead before the values filled in by initView
		// during onCreate are sent.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	sendTimeModeCommand((byte)value1, (byte)value2, (byte)value3, (byte)value4, (byte)value5);
            }
        }, 150);
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving for another app leaves timer mode; onStart enters it again on return. The back
        // icon has already sent this when the screen finishes.
        if (!isFinishing()) {
            finishTimeMode();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key hands the frames back and leaves timer mode, as the back icon does.
        mBack.performClick();
    }

    private void initData(){

		// Both extras are required, because the bundle and the list are used directly.
		Bundle bundle = getIntent().getExtras();
		frameDataList = bundle.getParcelableArrayList("data");
		time = bundle.getInt("time");

		for (int i = 0; i < frameDataList.size(); i++) {
			FrameData data_temp = frameDataList.get(i);
			// A frame matches when its hour and minute give the requested minute count, and the
			// first match wins.
			int tempInt = data_temp.getTime()[0] * 60 + data_temp.getTime()[1];
			if (tempInt == time) {
				this.currentFrameData = data_temp;
				break;
			}
		}

		if (currentFrameData == null) {
			currentFrameData = new FrameData();

			byte[] temp_time = new byte[2];
			temp_time[0] = (byte) (time / 60);
			temp_time[1] = (byte) (time % 60);
			currentFrameData.setTime(temp_time);

			// The array always has five slots, whatever the channel count, so indexes 0 to 4 read
			// later in initView exist.
			byte[] brightnesses = new byte[5];
			for (int i = 0; i < brightnessCount; i++) {
				brightnesses[i] = 100;
			}
			currentFrameData.setBrightnesses(brightnesses);

			currentFrameData.setEffect((byte) 0);

			// The new frame goes right after the last frame before its time, whose next frame (if
			// any) comes after it. For example, frames at 400 and 500 with time 450 give position
			// 1. A time before the first frame, or an empty list, gives position 0, and a time
			// after the last frame goes at the end.
			int position = 0;
			for (int i = 0; i < frameDataList.size(); i++ ){
				byte[] temp1 = frameDataList.get(i).getTime();
				byte[] temp2 = null;
				if (i + 1 < frameDataList.size()) {
					temp2 = frameDataList.get(i + 1).getTime();
				}
				if (temp1[0] * 60 + temp1[1] <= temp_time[0] * 60 + temp_time[1]
						&& (temp2 == null || temp_time[0] * 60 + temp_time[1] <= temp2[0] * 60 + temp2[1])) {
					position = i + 1;
				}
			}
			frameDataList.add(position, currentFrameData);

		}

	}
    /**
     * Finds the views, wires every listener to currentFrameData, and then loads the frame's time,
     * effect and brightnesses into the controls.
     */
    private void initView(){

		mTvTime = (TextView) findViewById(R.id.tv_time);
		mBtnGradient = (RadioButton) findViewById(R.id.btn_gradient);
		mBtnJumping = (RadioButton) findViewById(R.id.btn_jumping);
		mGroupEffect = (RadioGroup) findViewById(R.id.group_effect);
		mBack = (ImageView) findViewById(R.id.back);
		View layout_brightness1 =  findViewById(R.id.layout_brightness1);
		mTvBrightness1 = (TextView) layout_brightness1.findViewById(R.id.tv_brightness1);
		mSeekbar1 = (VerticalSeekBar) layout_brightness1.findViewById(R.id.seekbar1);

		View layout_brightness2 =  findViewById(R.id.layout_brightness2);
		mTvBrightness2 = (TextView) layout_brightness2.findViewById(R.id.tv_brightness1);
		mSeekbar2 = (VerticalSeekBar) layout_brightness2.findViewById(R.id.seekbar1);

		View layout_brightness3 =  findViewById(R.id.layout_brightness3);
		mTvBrightness3 = (TextView) layout_brightness3.findViewById(R.id.tv_brightness1);
		mSeekbar3 = (VerticalSeekBar) layout_brightness3.findViewById(R.id.seekbar1);

		View layout_brightness4 =  findViewById(R.id.layout_brightness4);
		mTvBrightness4 = (TextView) layout_brightness4.findViewById(R.id.tv_brightness1);
		mSeekbar4 = (VerticalSeekBar) layout_brightness4.findViewById(R.id.seekbar1);

		View layout_brightness5 =  findViewById(R.id.layout_brightness5);
		mTvBrightness5 = (TextView) layout_brightness5.findViewById(R.id.tv_brightness1);
		mSeekbar5 = (VerticalSeekBar) layout_brightness5.findViewById(R.id.seekbar1);
		mChartView = (ChartView) findViewById(R.id.chartview);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);

		// The result carries the whole list, including a frame that initData inserted and every
		// edit to the current frame.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent data = new Intent();

				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("data", frameDataList);
				data.putExtras(bundle);

				TimerAddOrEditActivity.this.setResult(Activity.RESULT_OK, data);

				finishTimeMode();
				handler_send.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 150);

				finish();

			}
		});

		// Each listener's index chooses which value field, label and brightness slot it updates.
		mSeekbar1.setOnSeekBarChangeListener(new TimerEditOnSeekBarChangeListener(0));
		mSeekbar2.setOnSeekBarChangeListener(new TimerEditOnSeekBarChangeListener(1));
		mSeekbar3.setOnSeekBarChangeListener(new TimerEditOnSeekBarChangeListener(2));
		mSeekbar4.setOnSeekBarChangeListener(new TimerEditOnSeekBarChangeListener(3));
		mSeekbar5.setOnSeekBarChangeListener(new TimerEditOnSeekBarChangeListener(4));
		
		// The gradient button stores effect 0, and any other checked id stores 1.
		mGroupEffect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.btn_gradient) {
					currentFrameData.setEffect((byte) 0);
				} else {
					currentFrameData.setEffect((byte) 1);
				}

				mChartView.setFrames(frameDataList);
			}
		});

		// The stored channel count sets how many brightness rows show. A count outside 1 to 5
		// matches no case below and leaves the rows as the layout defines them.
		brightnessCount = getSP(this, "ControlNumber", 5);

		switch (brightnessCount){

			case 1: {

				layout_brightness1.setVisibility(View.VISIBLE);
				layout_brightness2.setVisibility(View.GONE);
				layout_brightness3.setVisibility(View.GONE);
				layout_brightness4.setVisibility(View.GONE);
				layout_brightness5.setVisibility(View.GONE);

			}

			break;

			case 2: {

				layout_brightness1.setVisibility(View.VISIBLE);
				layout_brightness2.setVisibility(View.VISIBLE);
				layout_brightness3.setVisibility(View.GONE);
				layout_brightness4.setVisibility(View.GONE);
				layout_brightness5.setVisibility(View.GONE);

			}

			break;

			case 3: {

				layout_brightness1.setVisibility(View.VISIBLE);
				layout_brightness2.setVisibility(View.VISIBLE);
				layout_brightness3.setVisibility(View.VISIBLE);
				layout_brightness4.setVisibility(View.GONE);
				layout_brightness5.setVisibility(View.GONE);

			}

			break;

			case 4: {

				layout_brightness1.setVisibility(View.VISIBLE);
				layout_brightness2.setVisibility(View.VISIBLE);
				layout_brightness3.setVisibility(View.VISIBLE);
				layout_brightness4.setVisibility(View.VISIBLE);
				layout_brightness5.setVisibility(View.GONE);

			}

			break;

			case 5: {

				layout_brightness1.setVisibility(View.VISIBLE);
				layout_brightness2.setVisibility(View.VISIBLE);
				layout_brightness3.setVisibility(View.VISIBLE);
				layout_brightness4.setVisibility(View.VISIBLE);
				layout_brightness5.setVisibility(View.VISIBLE);

			}

			break;

		}

		// The chart is told the channel count before it gets the frames.
		mChartView.setPeriodType(0);
		mChartView.setBrightnessCount(brightnessCount);
		mChartView.setTopBrightnessViewAndVisibility(false);
		mChartView.setVerticalLineVisibility(false);
		mChartView.setFrames(frameDataList);

		// The time array holds the hour in slot 0 and the minute in slot 1, which is the order the
		// picker is loaded in.
		byte[] time = currentFrameData.getTime();
		mTvTime.setText(String.format(getResources().getString(R.string.current_time_point_and_effect), Utils.formatTime(time)));
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour((int) time[0]);
		mTimePicker.setCurrentMinute((int) time[1]);
		// Moving the frame's time can break the list order, so the list is sorted again before the
		// chart is redrawn.
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are written into the frame's own time array and set back.
				byte[] temp = currentFrameData.getTime();
				temp[0] = (byte) hourOfDay;
				temp[1] = (byte) minute;
				currentFrameData.setTime(temp);

				sort(frameDataList);

				mChartView.setFrames(frameDataList);
				mTvTime.setText(String.format(getResources().getString(R.string.current_time_point_and_effect), Utils.formatTime(temp)));
			}
		});

		byte effect = currentFrameData.getEffect();
		// Effect 0 checks the gradient button, and any other value checks jumping. This matches
		// the values the group listener stores.
		if (effect == (byte) 0) {
			mBtnGradient.setChecked(true);
		} else {
			mBtnJumping.setChecked(true);
		}

		byte[] brightnesses = currentFrameData.getBrightnesses();

		// Each value copies one brightness slot, so the seekbars start at the frame's stored
		// levels.
		value1 = brightnesses[0];
		value2 = brightnesses[1];
		value3 = brightnesses[2];
		value4 = brightnesses[3];
		value5 = brightnesses[4];

		mSeekbar1.setProgress(value1);
		mSeekbar2.setProgress(value2);
		mSeekbar3.setProgress(value3);
		mSeekbar4.setProgress(value4);
		mSeekbar5.setProgress(value5);
		
	}

	/**
	 * One instance serves one seekbar, and its index ties that seekbar to value1 through value5
	 * and to a brightness slot.
	 */
	public class TimerEditOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		int index = -1;
		public TimerEditOnSeekBarChangeListener(int index) {
			this.index = index;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


			// The progress is read from the seekbar field for this index. An index outside 0 to 4
			// changes nothing.
			switch (index) {

				case 0: {
					value1 = mSeekbar1.getProgress();

					mTvBrightness1.setText(value1 + "%");

					updateBrightness(0, value1);
				}
				break;

				case 1: {
					value2 = mSeekbar2.getProgress();

					mTvBrightness2.setText(value2 + "%");

					updateBrightness(1, value2);
				}

				break;

				case 2: {
					value3 = mSeekbar3.getProgress();

					mTvBrightness3.setText(value3 + "%");

					updateBrightness(2, value3);
				}
				break;

				case 3: {
					value4 = mSeekbar4.getProgress();

					mTvBrightness4.setText(value4 + "%");

					updateBrightness(3, value4);
				}
				break;

				case 4: {
					value5 = mSeekbar5.getProgress();

					mTvBrightness5.setText(value5 + "%");

					updateBrightness(4, value5);
				}
				break;

				default:
					break;

			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// All five values go to the device only when the finger lifts, not on each step of the
			// drag.
			sendTimeModeCommand((byte)value1, (byte)value2, (byte)value3, (byte)value4, (byte)value5);
		}
	}

	/**
	 * Writes the value into the current frame's brightness slot and redraws the chart from the
	 * full list, so the change shows at once.
	 */
	private void updateBrightness(int index, int value) {
		byte[] brightness = currentFrameData.getBrightnesses();
		brightness[index] = (byte) value;
		currentFrameData.setBrightnesses(brightness);

		mChartView.setFrames(frameDataList);
	}

	/**
	 * Bubble sort by hour * 60 + minute. Each pass carries the latest remaining frame to the end
	 * of the unsorted part, and equal times are never swapped. For example, minutes 500, 400, 450
	 * become 400, 450, 500 after the first pass.
	 */
	private void sort(ArrayList<FrameData> frameDataList) {

		for (int i = 0; i < frameDataList.size(); i++) {
			for (int j = 0; j < frameDataList.size() - i; j++) {
				if (j + 1 < frameDataList.size() - i) {
					byte[] time = frameDataList.get(j).getTime();
					byte[] time_next = frameDataList.get(j + 1).getTime();
					if (time[0] * 60 + time[1] > time_next[0] * 60 + time_next[1]) {
						FrameData temp = frameDataList.get(j);
						frameDataList.set(j, frameDataList.get(j + 1));
						frameDataList.set(j + 1, temp);
					}
				}
			}
		}
	}

	/**
	 * All three commands share the same layout: four header bytes, a command byte, then zeroed or
	 * value bytes. Before the frame is written, getAddValue gets the array and the count of bytes
	 * ahead of the final slot, and its result goes in that slot.
	 */
	public void startTimerMode() {

		// command 0x26: enter timer mode; last byte is the checksum

		byte[] value = new byte[] {
								(byte) 0xc0, 0x0a, 0x11,
								0x01, 0x26, 0x00, 0x00,
								0x00, 0x00};
		value[value.length-1] =  RoverGlobal.getInstance().getAddValue(value, value.length-1);
		RoverGlobal.getInstance().connect.write(value);

	}

	/**
	 * The five parameters go in the same channel order as the seekbars.
	 */
	public void sendTimeModeCommand(byte value1, byte value2, byte value3, byte value4, byte value5) {

		// command 0x3c: five channel brightness values; last byte is the checksum

        byte[] value = new byte[] {(byte) 0xc0, 0x0a, 0x11, 0x01, 0x3c, 0x00, 0x00, 0x05, value1, value2, value3, value4, value5, 0x00};
        value[value.length-1] =  RoverGlobal.getInstance().getAddValue(value, value.length-1);
        RoverGlobal.getInstance().connect.write(value);

	}

	/**
	 * Sent from the back icon, and from onStop when the activity is not finishing. The device is
	 * then left in timer mode only while this screen is in the foreground.
	 */
	public void finishTimeMode(){

		// command 0x28: leave timer mode; last byte is the checksum

		byte[] value = new byte[] {
								(byte) 0xc0, 0x0a, 0x11,
								 0x01, 0x28, 0x00, 0x00,
								 0x00, 0x00};
		value[value.length-1] =  RoverGlobal.getInstance().getAddValue(value, value.length-1);
		RoverGlobal.getInstance().connect.write(value);
	}

}
