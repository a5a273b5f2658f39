/*
 * Edits a daily brightness curve for five channels, shown as time-stamped frames on a ChartView,
 * and exchanges it with a remote unit over RoverGlobal's connection. On start it writes a fetch
 * request, and the reply comes back as a local broadcast that rebuilds the frames, the on/off
 * switch, the weekday mask and the timer id. The frames list is shared with the chart: the
 * activity hands it over through setFrames and takes it back through getFrames after each
 * chart-side edit. Play steps the chart on a java.util.Timer and streams each step's brightnesses;
 * pause, the Home key or the end of the run stop it. Download sends the curve with the chosen
 * weekdays, then stores it as a named line in SharedPreferences, and those lines can be picked,
 * started afresh or deleted from a list dialog.
 */
package com.norravik.app.timer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norravik.R;
import com.norravik.base.BaseActivity;
import com.norravik.http.RoverGlobal;
import com.norravik.util.Constant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also listens to the chart's current-X callback so the add button can switch icons.
 */
public class TimerActivity extends BaseActivity  implements View.OnClickListener, ChartView.CurrentXChangeedListener{

    /**
     * SharedPreferences key holding every saved line as one Gson-serialized list of strings.
     */
    public static final String LINE_DATA_KEY = "line_data_key";

    private ChartView mChartView;

    /**
     * Points at the same list the chart was last given, except after a chart-side edit, when the
     * code reassigns it from mChartView.getFrames().
     */
    private ArrayList<FrameData> frames;
    private ImageView mBack,mAdd,mRemove,mPrevious,mNext,mPlay,mPause,mDownload,mDelete,mLines;
    private Switch mOnOff;
    private TextView mTvLineName;
    /**
     * Passed to the chart as its brightness count; initData replaces it from getSP with key
     * "ControlNumber".
     */
    private int brightnessCount = 5;
    /**
     * Weekday bitmask: Monday is bit 0x01 and each following day doubles up to Sunday at 0x40, so
     * 0x7f selects all seven days.
     */
    private byte weeks = 0x7f;//week
    /**
     * Overwritten by byte 10 of a fetch reply and written back at byte 10 of the download packet.
     */
    private byte timerId = 0x01;//index
    /**
     * True when the starting intent carries "DisplayMode"; it hides the download, delete and
     * switch controls and skips the initial fetch.
     */
    private boolean isDisplay;
    /**
     * Request code for the frame add/edit screen, whose result replaces the whole frames list.
     */
    private static final int REQREST_CODE = 10;
    public static final int REQUEST_CODE_EDIT_LINE = 0x02;

    /**
     * Byte 8 of the last fetch reply; only used to set the switch, zero meaning unchecked.
     */
    private byte power;

    /**
     * Rebuilt on each play; one Timer can't be rescheduled after cancel, so play always makes a
     * new one.
     */
    private Timer timer;
    /**
     * Play tick counter, reset to zero on each play and incremented on the timer thread.
     */
    private int count;
    /**
     * False while playing; the touch listener then swallows every chart event so the curve can't
     * be edited mid-run.
     */
    private boolean chartCanTouch = true;

    /**
     * Gates whether a switch change is written out; the reply handler clears it while it sets the
     * switch.
     */
    private boolean rover_switchFlag = false;

    private static final String LOGCAT = TimerActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread, so Runnables posted from the timer thread run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Separate handlers for the two repeated close commands at the end of a run.
     */
    private Handler roverHandler1 = new Handler();
    private Handler roverHandler2 = new Handler();


    /**
     * Index in lineDatas of the line being edited; -1 makes the next save append a new entry
     * instead of replacing one.
     */
    private int lineEditIndex = -1;
    /**
     * Each entry has the form "name_weeks&framesJson"; the list is shared with the lines dialog's
     * adapter.
     */
    private List<String> lineDatas = new ArrayList<>();//line data json
    private LinesAdapter adapter;
    /**
     * Watches the system-dialogs broadcast so pressing Home stops a running play.
     */
    private InnerRecevier innerRecevier = new InnerRecevier();


    /**
     * Receivers are registered before initView because initView sends the fetch request, and its
     * reply must find a receiver waiting. initData must run before initView, since initView reads
     * brightnessCount, frames and isDisplay.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_layout);

        // Fetch and download replies arrive only through this local broadcast, under
        // Constant.TIMER_ACTION.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(Constant.TIMER_ACTION));
        registerReceiver(innerRecevier, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        initData();
        initView();
    }


    /**
     * Every registration made in onCreate is undone here, and so is the chart listener, so nothing
     * calls back into the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        unregisterReceiver(innerRecevier);
        mChartView.removeCurrentXChangedListener(this);
        // A play still running when the screen goes sends and draws nothing more.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Sets the display flag, the brightness count, a default two-frame curve and the saved lines,
     * all before any view exists.
     */
    private void initData(){
        //check display mode
        Intent intent = getIntent();
        String display = intent.getStringExtra("DisplayMode");
        // Only the exact extra value "DisplayMode" turns on display mode; a missing or different
        // value leaves it false.
        if ( display != null && display.equals("DisplayMode")){
            isDisplay = true;
        }
        // The 5 passed here equals the field's initial value.
        brightnessCount = getSP(this, "ControlNumber", 5);
        initFrame();
        //get line data
        getLineData();

    }

    /**
     * Builds a new list rather than clearing the old one, so a caller must pass it to
     * mChartView.setFrames again for the chart to show it.
     */
    private void initFrame() {
        //add two default frames
        frames = new ArrayList<>();
        // The default curve runs from time {0,0} to {24,0}, with all five brightness bytes and the
        // effect at zero.
        FrameData frameData1 = new FrameData();
        frameData1.setTime(new byte[]{0, 0});
        frameData1.setBrightnesses(new byte[]{0, 0, 0, 0, 0});
        frameData1.setEffect((byte) 0);
        FrameData frameData2 = new FrameData();
        frameData2.setTime(new byte[]{24, 0});
        frameData2.setBrightnesses(new byte[]{0, 0, 0, 0, 0});
        frameData2.setEffect((byte) 0);
        frames.add(frameData1);
        frames.add(frameData2);
    }

    /**
     * Binds the views, wires their listeners, configures the chart and, outside display mode,
     * starts the fetch under a loading view.
     */
    private void initView() {
        //Connect layout
        mChartView = (ChartView) findViewById(R.id.charView);
        mBack = (ImageView) findViewById(R.id.back);
        mAdd = (ImageView) findViewById(R.id.add);
        mRemove = (ImageView) findViewById(R.id.remove);
        mPrevious = (ImageView) findViewById(R.id.previous);
        mNext = (ImageView) findViewById(R.id.next);
        mPlay = (ImageView) findViewById(R.id.play);
        mPause = (ImageView) findViewById(R.id.pause);
        mDownload = (ImageView) findViewById(R.id.download);
        mDelete = (ImageView) findViewById(R.id.delete);
        mLines = (ImageView) findViewById(R.id.iv_lines);
        mOnOff = (Switch) findViewById(R.id.on_off);
        mTvLineName = (TextView) findViewById(R.id.tv_line_name);
        mTvLineName.setOnClickListener(this);

        // While chartCanTouch is false, every event returns true untouched, so the chart sees none
        // of them; when true, only down and move are forwarded, and other actions still return
        // true.
        mChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (chartCanTouch) {
                    ChartView chartView = (ChartView) v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            result = chartView.handleActionDownEvent(event);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            result = chartView.handleActionMoveEvent(event);

                            break;
                    }
                }
                return result;
            }
        });

        mChartView.addCurrentXChangedListener(this);

        // The checked state maps to 1 or 0 and is written through timerOpenOrClose.
        mOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                byte value = 1;
                if (isChecked)
                    value = 1;
                else
                    value = 0;
                // A change made while applying a fetched reply is not sent to the device (the flag
                // is cleared around that setChecked call); every user change is.
                if (rover_switchFlag)
                    timerOpenOrClose(value);
                rover_switchFlag = true;
            }
        });

        mBack.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mRemove.setOnClickListener(this);
        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mPause.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mLines.setOnClickListener(this);

        mChartView.setPeriodType(1);
        mChartView.setBrightnessCount(brightnessCount);
        mChartView.setTopBrightnessViewAndVisibility(true);
        mChartView.setVerticalLineVisibility(true);
        mChartView.setFrames(frames);

        // Display mode only shows a curve, so it hides the controls that send or erase one and
        // never asks for the stored timer.
        if (isDisplay){
            mDownload.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
            mOnOff.setVisibility(View.GONE);
        }else {
            // Fallback: if no reply clears the loading view, it is dismissed after 10000 ms
            // anyway.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                }
            }, 10000);
            showLoadingView();
            // The matching reply is handled in broadcastReceiver's 0x1a/0x12 branch.
            fetchTimer();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returns the full, updated list under "data", which replaces frames and is
        // handed to the chart.
        if (requestCode == REQREST_CODE && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            ArrayList<FrameData> datas = bundle.getParcelableArrayList("data");
            frames = datas;
            mChartView.setFrames(frames);

        }else if (requestCode == REQUEST_CODE_EDIT_LINE && resultCode == RESULT_OK){
            // Only the label changes here; the new name is stored when the next download calls
            // saveLineData.
            String lineName = data.getStringExtra("line_name");
            mTvLineName.setText(lineName);
        }
    }

    /**
     * Click handling for every button, the line icon and the line name; the play branch drives the
     * timed preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // With 24 or fewer frames the editor opens; from 25 on a toast refuses, so adding
                // stops at 25 frames.
                if (frames.size() > 24)
                    Toast.makeText(this, R.string.frames_limit, Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(TimerActivity.this, TimerAddOrEditActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<FrameData> data = mChartView.getFrames();
                    bundle.putParcelableArrayList("data", data);
                    // The editor gets a copy of the chart's frames plus the time under the chart's
                    // cursor.
                    bundle.putInt("time", mChartView.getCurrentTime());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQREST_CODE);
                }
                break;
            case R.id.remove:
                mChartView.removeFrame();
                // Reassigned so frames matches the chart after its own removal.
                frames = mChartView.getFrames();
                break;
            case R.id.previous:
                mChartView.toPreviousFrame();
                break;
            case R.id.next:
                mChartView.toNextFrame();
                break;
            case R.id.play:
                // Play needs at least one frame; an empty list shows the edit hint instead.
                if (frames.size() > 0) {
                    timer = new Timer();
                    count = 0;
                    mChartView.initCurrentX();
                    // First tick after 300 ms, then every 10 ms. 1440 ticks take about 14.4
                    // seconds, after which the task stops itself.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The check runs on the timer thread; each tick's chart work is posted
                            // to the UI thread because views may only be touched there.
                            if ((count++) < 1440) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Moves the cursor one step, reads the five brightnesses
                                        // it then shows, and sends them in that order as the
                                        // arguments of startFastPlayMode.
                                        mChartView.updateCurrentX();
                                        int[] brightnesses = mChartView.getShowBrightnesses();
                                        System.out.println("rover----> 曲线发送的值：" + brightnesses[0] + "  " + brightnesses[1] + "  " + brightnesses[2] + "  " + brightnesses[3] + "  " + brightnesses[4]);
                                        startFastPlayMode((byte) brightnesses[0], (byte) brightnesses[1], (byte) brightnesses[2], (byte) brightnesses[3], (byte) brightnesses[4]);
                                    }
                                });
                            } else {
                                // Cancelling from inside its own task lets the current run finish
                                // and schedules nothing after it.
                                timer.cancel();
                                // 150 ms later the close command is sent and every control
                                // disabled for play is enabled again.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeFastPlayMode();
                                        mAdd.setEnabled(true);
                                        mRemove.setEnabled(true);
                                        mPrevious.setEnabled(true);
                                        mNext.setEnabled(true);
                                        mDownload.setEnabled(true);
                                        mDelete.setEnabled(true);
                                        mOnOff.setEnabled(true);
                                        chartCanTouch = true;
                                        mPlay.setVisibility(View.VISIBLE);
                                        mPause.setVisibility(View.GONE);
                                    }
                                }, 150);
                                // send the close command again after short delays
                                roverHandler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeFastPlayMode();
                                    }
                                }, 250);
                                // Close is sent at 150, 250 and 300 ms in all.
                                roverHandler2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeFastPlayMode();
                                    }
                                }, 300);
                            }
                        }
                    }, 300, 10);
                    // While playing, each control that could change the curve, send it or toggle
                    // the switch is disabled, and only pause stays usable.
                    mAdd.setEnabled(false);
                    mRemove.setEnabled(false);
                    mPrevious.setEnabled(false);
                    mNext.setEnabled(false);
                    mDownload.setEnabled(false);
                    mDelete.setEnabled(false);
                    mOnOff.setEnabled(false);
                    chartCanTouch = false;
                    mPlay.setVisibility(View.GONE);
                    mPause.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(this, R.string.edit_time_point, Toast.LENGTH_SHORT).show();
                break;
            // Controls are restored at once, but close is sent 150 ms later, after cancel has kept
            // the timer from starting another tick.
            case R.id.pause:
                if (timer != null){
                    timer.cancel();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeFastPlayMode();
                    }
                }, 150);
                mAdd.setEnabled(true);
                mRemove.setEnabled(true);
                mPrevious.setEnabled(true);
                mNext.setEnabled(true);
                mDownload.setEnabled(true);
                mDelete.setEnabled(true);
                mOnOff.setEnabled(true);
                chartCanTouch = true;
                mPlay.setVisibility(View.VISIBLE);
                mPause.setVisibility(View.GONE);
                break;
            case R.id.download:
                downloadTimer();
                break;
            case R.id.delete:
                // A confirmation dialog appears only when the chart has data; the confirm action
                // empties the chart and re-reads frames from it.
                if (mChartView.hasData()) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.confirm_to_delete)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mChartView.deleteAllFrames();
                                    frames = mChartView.getFrames();
                                }
                            })
                            .create();
                    dialog.show();
                }
                break;
            // Opens the saved-lines dialog.
            case R.id.iv_lines:
                createLinesDialog();
                break;
            case R.id.tv_line_name:
                // The current label is passed in; the result comes back as REQUEST_CODE_EDIT_LINE.
                Intent editLineIntent = new Intent(this,EditLineActivity.class);
                editLineIntent.putExtra("line_name",mTvLineName.getText().toString());
                startActivityForResult(editLineIntent, REQUEST_CODE_EDIT_LINE);
                break;
        }
    }

    /**
     * Builds a dialog over lineDatas: "new line" resets to the default curve, a tap loads a saved
     * line, and a long press deletes one.
     */
    private void createLinesDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_switch_lines, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView tvNewLine = (TextView) dialogView.findViewById(R.id.tv_new_line);
        tvNewLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting lineEditIndex to -1 makes the next download append a new line instead of
                // overwriting the one loaded earlier.
                initFrame();
                lineEditIndex = -1;
                mTvLineName.setText("Default name");
                mChartView.setFrames(frames);
                dialog.dismiss();
            }
        });
        RecyclerView linesList = (RecyclerView) dialogView.findViewById(R.id.list_line);
        linesList.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on each open and kept in the field so the long-press handler can
        // refresh it.
        adapter = new LinesAdapter(lineDatas, new LinesAdapter.OnClickOrLongClickListener() {
            @Override
            public void onClick(int position) {
                // From here on a download overwrites this entry through saveLineData.
                lineEditIndex = position;
                String lineString = lineDatas.get(position);
                // The stored format is "name_weeks&framesJson", for example "Default
                // name_127&[...]". Gson escapes '&' in its output by default, so the only raw '&'
                // is the separator as long as the name holds none. The name may hold '_', so it is
                // the text before the last '_'.
                String[] strSplit = lineString.split("&");   //0:line data,1:line frames
                // Example: "Default name_127&[...]" gives strSplit[0] "Default name_127". Its last
                // '_'-separated piece, "127", sets weeks to 0x7f, and the label becomes "Default
                // name".
                String[] nameAndWeeks = strSplit[0].split("_");
                mTvLineName.setText(strSplit[0].substring(0, strSplit[0].lastIndexOf("_")));
                weeks = (byte) Integer.parseInt(nameAndWeeks[nameAndWeeks.length - 1]);
                //get frames data
                String frameString = strSplit[1];
                // An empty frames part keeps the current curve, and so does a null Gson result.
                if (!TextUtils.isEmpty(frameString)){
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<FrameData>>(){}.getType();
                    //type is the object you wanted
                    ArrayList<FrameData> frameList = gson.fromJson(frameString,type);
                    if (frameList != null) {
                        frames = frameList;
                        mChartView.setFrames(frames);
                    }
                }
                // Dismissed whether or not frames were replaced.
                dialog.dismiss();
            }

            @Override
            public void onLongClick(final int position) {
                // Deletion waits for confirmation; cancelling leaves the list unchanged.
                AlertDialog dialogLine = new AlertDialog.Builder(TimerActivity.this)
                        .setMessage(R.string.deleteLine)
                        .setPositiveButton(getString(R.string.dialog_confirmation), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing shifts every later entry down by one, so lineEditIndex
                                // is reset to -1 below, or the next save could overwrite the wrong
                                // line.
                                lineDatas.remove(position);
                                adapter.notifyDataSetChanged();
                                Gson gson = new Gson();
                                // The whole list is written back under LINE_DATA_KEY, and commit
                                // writes it before returning.
                                SharedPreferences.Editor et = getSharedPreferences(Constant.APPNAME,Context.MODE_PRIVATE).edit();
                                et.putString(LINE_DATA_KEY, gson.toJson(lineDatas));
                                et.commit();
                                dialog.dismiss();
                                lineEditIndex = -1;
                            }
                        }).setNegativeButton(R.string.cancel,null).create();
                dialogLine.show();
            }
        });
        linesList.setAdapter(adapter);
        dialog.show();
    }

    /**
     * save pattern data
     * LINE_DATA_KEY:
     * data saved by SharedPreferences
     * data struct:
     * list format,like as below;
     * [pattern name_week & frames.json, pattern name_week & frames.json]
     *
     */
    private void saveLineData(){
        // Example: name "Evening", weeks 0x15 and two frames give "Evening_21&" followed by the
        // JSON of both frames.
        Gson gson = new Gson();
        String framesData = gson.toJson(frames);
        String name = mTvLineName.getText().toString();
        // weeks holds at most bit 0x40 and below, so Integer.toString never sees a negative value
        // here, and the reverse parse gets a number from 0 to 127.
        String lineData = name + "_" + Integer.toString(weeks);
        // With an index set, the entry is replaced in place; otherwise the new line goes to the
        // end of the list.
        if (lineEditIndex != -1){
            String lineJson = lineData + "&" + framesData;
            lineDatas.set(lineEditIndex, lineJson);
        }else {
            lineDatas.add(lineData + "&" + framesData);
        }
        // The whole list is rewritten on every save, and commit writes it before returning.
        SharedPreferences.Editor et = getSharedPreferences(Constant.APPNAME,Context.MODE_PRIVATE).edit();
        et.putString(LINE_DATA_KEY, gson.toJson(lineDatas));
        et.commit();
    }

    //get pattern data
    private void getLineData(){
        // A missing key returns null, and TextUtils.isEmpty treats null and "" alike, so both keep
        // the empty list from the field.
        SharedPreferences sharedPre = getSharedPreferences(Constant.APPNAME,Context.MODE_PRIVATE);
        String lineData = sharedPre.getString(LINE_DATA_KEY,null);
        if (!TextUtils.isEmpty(lineData)){
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>(){}.getType();
            //type is the object you wanted
            List<String> lineDataList = gson.fromJson(lineData,type);
            // A null Gson result also keeps the current list.
            if (lineDataList != null) {
                lineDatas = lineDataList;
            }
        }
    }

    /**
     * The back key returns false without calling the superclass, so the Activity's default back
     * handling is skipped and leaving goes through the back icon's finish().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the fetch request. Its bytes at 4 and 5 are the 0x1a and 0x12 that broadcastReceiver
     * checks to pick out the reply.
     */
    public void fetchTimer()
    {
        byte[] sendBytes = new byte[]{(byte) 0xc0,10,17,1,0x1a,0x12,0x00,0x00,0x00};
        // The last slot is filled from getAddValue, given the array and the count of bytes before
        // that slot; every packet in this class ends this way.
        sendBytes[8] = RoverGlobal.getInstance().getAddValue(sendBytes,8);
        RoverGlobal.getInstance().connect.write(sendBytes);
    }
    /**
     * Writes the switch state, 1 or 0, at byte 8 of a 10-byte packet whose byte 9 is filled from
     * getAddValue.
     */
    public void timerOpenOrClose(byte flag)
    {
        byte[] sendBytes = new byte[]{(byte) 0xc0,10,0x11,0x01,0x13,0x1c,0x00,0x01,flag,0x00};
        sendBytes[9] = RoverGlobal.getInstance().getAddValue(sendBytes,9);
        RoverGlobal.getInstance().connect.write(sendBytes);
    }

    /**
     * With chart data, shows a weekday dialog whose download button sends the whole curve and
     * saves the line; without data it shows the edit hint.
     */
    public void downloadTimer(){
        if (mChartView.hasData()){

            View view = LayoutInflater.from(this).inflate(R.layout.week_select_layout, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            // The checkboxes are fields because each listener reads boxes assigned further down.
            // None of them runs before dialog.show(), by which point all are set.
            monday = (CheckBox) view.findViewById(R.id.monday);
            // Each day's box starts checked when its bit is set in weeks.
            int result = weeks & 0x01;
            if (result == 0x01)
                monday.setChecked(true);
            // These are click listeners, so the "all" box calling setChecked on a day doesn't run
            // them in turn. A day checked while the other six are already checked checks "all",
            // and any day unchecked clears it.
            monday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (monday.isChecked()) {
                        if (tuesday.isChecked()&&wednesday.isChecked()&&thursday.isChecked()&&
                                friday.isChecked()&&saturday.isChecked()&&sunday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            tuesday = (CheckBox) view.findViewById(R.id.tuesday);
            result = weeks & 0x02;
            if (result == 0x02)
                tuesday.setChecked(true);
            tuesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tuesday.isChecked()) {
                        if (monday.isChecked()&&wednesday.isChecked()&&thursday.isChecked()&&
                                friday.isChecked()&&saturday.isChecked()&&sunday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            wednesday = (CheckBox) view.findViewById(R.id.wednesday);
            result = weeks & 0x04;
            if (result == 0x04)
                wednesday.setChecked(true);
            wednesday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wednesday.isChecked()) {
                        if (tuesday.isChecked()&&monday.isChecked()&&thursday.isChecked()&&
                                friday.isChecked()&&saturday.isChecked()&&sunday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            thursday = (CheckBox) view.findViewById(R.id.thursday);
            result = weeks & 0x08;
            if (result == 0x08)
                thursday.setChecked(true);
            thursday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thursday.isChecked()) {
                        if (tuesday.isChecked()&&monday.isChecked()&&wednesday.isChecked()&&
                                friday.isChecked()&&saturday.isChecked()&&sunday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            friday = (CheckBox) view.findViewById(R.id.friday);
            result = weeks & 0x10;
            if (result == 0x10)
                friday.setChecked(true);
            friday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friday.isChecked()) {
                        if (tuesday.isChecked()&&monday.isChecked()&&wednesday.isChecked()&&
                                thursday.isChecked()&&saturday.isChecked()&&sunday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            saturday = (CheckBox) view.findViewById(R.id.saturday);
            result = weeks & 0x20;
            if (result == 0x20)
                saturday.setChecked(true);
            saturday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saturday.isChecked()) {
                        if (tuesday.isChecked()&&monday.isChecked()&&wednesday.isChecked()&&
                                thursday.isChecked()&&friday.isChecked()&&sunday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            sunday = (CheckBox) view.findViewById(R.id.sunday);
            result = weeks & 0x40;
            if (result == 0x40)
                sunday.setChecked(true);
            sunday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sunday.isChecked()) {
                        if (tuesday.isChecked()&&monday.isChecked()&&wednesday.isChecked()&&
                                thursday.isChecked()&&friday.isChecked()&&saturday.isChecked())
                            all.setChecked(true);
                    }else {
                        if (all.isChecked())
                            all.setChecked(false);
                    }
                }
            });
            // Starts checked only when weeks is exactly 0x7f.
            all = (CheckBox) view.findViewById(R.id.all);
            if (weeks == 0x7f)
                all.setChecked(true);
            // Checks or clears all seven days at once to match its own new state.
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (all.isChecked()) {
                        monday.setChecked(true);
                        tuesday.setChecked(true);
                        wednesday.setChecked(true);
                        thursday.setChecked(true);
                        friday.setChecked(true);
                        saturday.setChecked(true);
                        sunday.setChecked(true);
                    }else {
                        monday.setChecked(false);
                        tuesday.setChecked(false);
                        wednesday.setChecked(false);
                        thursday.setChecked(false);
                        friday.setChecked(false);
                        saturday.setChecked(false);
                        sunday.setChecked(false);
                    }
                }
            });

            // Cancel only closes the dialog; weeks and the saved lines keep their values.
            cancel = (Button) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            download = (Button) view.findViewById(R.id.download);
            // Packet layout: bytes 0 to 6 are fixed, 7 is the payload length, 8 the switch, 9 the
            // weekday mask, 10 timerId, 11 the frame count. Eight bytes per frame follow, then the
            // last byte from getAddValue.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //send to plate
                    byte[] sendBytes = new byte[1024];
                    sendBytes[0] = (byte) 0xc0;
                    sendBytes[1] = 10;
                    sendBytes[2] = 0x11;
                    sendBytes[3] = 0x01;
                    sendBytes[4] = 0x0f;
                    sendBytes[5] = 0x00;
                    sendBytes[6] = 0x00;
                    // Eight bytes per frame plus the four bytes from 8 to 11. For 3 frames that is
                    // 28; for 25 frames it is 204, kept as the same 8 bits in the byte.
                    sendBytes[7] = (byte) (frames.size() * 8 + 4);
                    sendBytes[8] = (byte) (mOnOff.isChecked()?1:0);
                    // Example: Monday, Wednesday and Sunday give 1 + 4 + 64 = 69, that is 0x45.
                    int num = 0;
                    if (monday.isChecked())
                        num = num + 1;
                    if (tuesday.isChecked())
                        num = num + 2;
                    if (wednesday.isChecked())
                        num = num + 4;
                    if (thursday.isChecked())
                        num = num + 8;
                    if (friday.isChecked())
                        num = num + 16;
                    if (saturday.isChecked())
                        num = num + 32;
                    if (sunday.isChecked())
                        num = num + 64;
                    sendBytes[9] = (byte) num;
                    // The mask also becomes weeks, so the saved line and the next dialog keep
                    // these days.
                    weeks = (byte) num;
                    sendBytes[10] = timerId;
                    sendBytes[11] = (byte) frames.size();
                    int index = 12;
                    // Each frame puts time[0] and time[1], five brightness bytes and one effect
                    // byte in order, moving index on by 8.
                    for (int i=0;i<frames.size();i++){
                        FrameData frameData = frames.get(i);
                        //time
                        byte[] time = frameData.getTime();
                        sendBytes[index] = time[0];
                        index ++;
                        sendBytes[index] = time[1];
                        index ++;
                        byte[] brightness = frameData.getBrightnesses();
                        for (int j=0;j<5;j++){
                            sendBytes[index] = brightness[j];
                            index ++;
                        }
                        // Effect 1 is sent as 0x1f and anything else as 0; the reply parser maps
                        // 0x1f back to 1.
                        byte effect = (byte) (frameData.getEffect() == 0x01 ? 0x1f : 0x00);
                        sendBytes[index] = effect;
                        index ++;
                    }
                    // With 3 frames, index ends at 12 + 24 = 36, so 37 bytes are copied. The last
                    // of them, index 36, is then overwritten with getAddValue over the 36 before
                    // it.
                    sendBytes[index] = 0x00;
                    byte[] frameBytes = new byte[index+1];
                    for (int j = 0;j<frameBytes.length;j++){
                        frameBytes[j] = sendBytes[j];
                    }
                    frameBytes[frameBytes.length-1] = RoverGlobal.getInstance().getAddValue(frameBytes,frameBytes.length-1);
                    // The loading view shown next is cleared by the 0x0f reply in
                    // broadcastReceiver.
                    RoverGlobal.getInstance().connect.write(frameBytes);

                    dialog.dismiss();
                    showLoadingView();
                    //save data
                    saveLineData();
                }
            });
            dialog.show();
        }else {
            Toast.makeText(this, R.string.edit_time_point, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this handler may touch views directly.
     * Bytes 4 and 5 of the payload select the branch.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.TIMER_ACTION.equals(intent.getAction())) {
                byte[] buffer = intent.getByteArrayExtra("socket_data");
                if (buffer != null) {
                    Log.d("TimerActivity", "" + buffer.length);
                    byte cmd1 = buffer[4];
                    byte cmd2 = buffer[5];
                    byte index;
                    int frames_Length;
                    switch (cmd1) {
                        case 0x1a:
                            // Example: frame count 2 reads frames from bytes 12 to 19 and 20 to
                            // 27, the reverse of the download layout.
                            if (cmd2 == 0x12) {
                                // Cleared in place, not replaced: this is the list object the
                                // chart was last given.
                                frames.clear();
                                index = buffer[7];
                                power = buffer[8];
                                weeks = buffer[9];
                                timerId = buffer[10];
                                frames_Length = buffer[11];
                                int cmdIndex = 12;
                                for (int i = 0; i < frames_Length; i++) {
                                    FrameData frameData = new FrameData();
                                    byte[] time = new byte[2];
                                    time[0] = buffer[cmdIndex + 0];
                                    time[1] = buffer[cmdIndex + 1];
                                    frameData.setTime(time);
                                    byte[] brightness = new byte[]{buffer[cmdIndex + 2], buffer[cmdIndex + 3], buffer[cmdIndex + 4], buffer[cmdIndex + 5], buffer[cmdIndex + 6]};
                                    frameData.setBrightnesses(brightness);
                                    // Maps 0x1f back to effect 1 and any other byte to 0.
                                    byte effect = (byte) (buffer[cmdIndex + 7] == 0x1f ? 0x01 : 0x00);
                                    frameData.setEffect(effect);
                                    frames.add(frameData);
                                    cmdIndex = cmdIndex + 8;
                                }
                                // Cleared around setChecked so the reply's switch state isn't
                                // written back out by the switch listener.
                                rover_switchFlag = false;
                                if (power == 0) {
                                    mOnOff.setChecked(false);
                                } else {
                                    mOnOff.setChecked(true);
                                }
                                rover_switchFlag = true;
                                mChartView.setFrames(frames);
                                //get data whether match line pattern
                                Gson gson = new Gson();
                                // The reply's frames are serialized the same way saveLineData
                                // serializes frames, so an unchanged saved curve compares equal as
                                // a string.
                                String framesData = gson.toJson(frames);
                                // The first equal line sets the label and lineEditIndex. With no
                                // match, both keep their earlier values.
                                for (int i = 0;i < lineDatas.size();i ++){
                                    //line data struct:pattern name_week & framesData
                                    String lineData = lineDatas.get(i);
                                    String[] strSplit = lineData.split("&");   //0:line data,1:line frames
                                    // An entry with no '&', or no '_' before it, throws in the
                                    // split index or in substring; the catch skips that entry and
                                    // the search goes on.
                                    try {
                                        if (framesData.equals(strSplit[1])){
                                            mTvLineName.setText(strSplit[0].substring(0, strSplit[0].lastIndexOf("_")));
                                            lineEditIndex = i;
                                            break;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Runs for any 0x1a reply, whether or not byte 5 matched.
                            dismissLoadingView();
                            break;
                        // Reply to the download packet, whose byte 4 is 0x0f.
                        case 0x0f:
                            dismissLoadingView();
                            Toast.makeText(TimerActivity.this, R.string.setting_successful, Toast.LENGTH_SHORT).show();
                            break;
                        case 0x1c:
                            Log.d(LOGCAT,"成功");
                            break;
                    }
                }
            }
        }
    };

    /**
     * Fields rather than locals, so each anonymous listener in downloadTimer can reach the others.
     */
    private CheckBox all,monday,tuesday,wednesday,thursday,friday,saturday,sunday;
    private Button cancel,download;

    /**
     * Nine bytes, fixed except the last, which is filled from getAddValue.
     */
    public void openFastPlayMode()
    {
        byte[] sendBytes = new byte[]{(byte) 0xc0,10,0x11,0x01,0x25,0x00,0x00,0x00,0x00};
        sendBytes[sendBytes.length-1] = RoverGlobal.getInstance().getAddValue(sendBytes,sendBytes.length-1);
        RoverGlobal.getInstance().connect.write(sendBytes);
    }
    /**
     * Carries the five brightness bytes at positions 8 to 12, in the order the play tick passes
     * them, with byte 7 set to 5 and the last byte from getAddValue.
     */
    public void startFastPlayMode(byte rb,byte b,byte g,byte c,byte w)
    {
        byte[] sendBytes = new byte[]{(byte) 0xc0,10,0x11,0x01,0x29,0x00,0x00,0x05,rb,b,g,c,w,0x00};
        sendBytes[sendBytes.length-1] = RoverGlobal.getInstance().getAddValue(sendBytes,sendBytes.length-1);
        RoverGlobal.getInstance().connect.write(sendBytes);
    }
    /**
     * Sent at each way play ends: the pause button, the end of the run (three times) and the Home
     * key.
     */
    public void closeFastPlayMode()
    {
        byte[] sendBytes = new byte[]{(byte) 0xc0,10,0x11,0x01,0x27,0x00,0x00,0x00,0x00};
        sendBytes[sendBytes.length-1] = RoverGlobal.getInstance().getAddValue(sendBytes,sendBytes.length-1);
        RoverGlobal.getInstance().connect.write(sendBytes);
    }

    /**
     * Chart callback: true shows the edit icon on the add button, false the add icon.
     */
    @Override
    public void onChageed(boolean b) {
        if (b)
            mAdd.setImageResource(R.drawable.edit_selector);
        else
            mAdd.setImageResource(R.drawable.add_selector);
    }


    /**
     * Listens for the Home key and stops fast play.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        /**
         * The "homekey" reason stops play the same way pause does, except that close is sent at
         * once. The "recentapps" reason, and any other, changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // The null check covers a Home press before play has ever started.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Written even when nothing was playing.
                        closeFastPlayMode();
                        mAdd.setEnabled(true);
                        mRemove.setEnabled(true);
                        mPrevious.setEnabled(true);
                        mNext.setEnabled(true);
                        mDownload.setEnabled(true);
                        mDelete.setEnabled(true);
                        mOnOff.setEnabled(true);
                        chartCanTouch = true;
                        mPlay.setVisibility(View.VISIBLE);
                        mPause.setVisibility(View.GONE);
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }
            }
        }
    }
}
