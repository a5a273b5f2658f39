/*
 * Draws a day-long brightness chart: a grid with percentage rows and time labels, one polyline per
 * brightness channel through a list of timed frames, and a movable cursor with a time box and
 * optional per-channel readouts. Frames map to pixels through xInterval (pixels per minute of a
 * 1440-minute day) and yInterval (pixels per percent), both set in onMeasure, so drawing and hit
 * tests rely on a measure pass first. The cursor is kept both as currentX and as currentTime;
 * touch handlers, arrow taps, frame navigation and updateCurrentX move it and request a redraw.
 * Each onDraw tells listeners whether a frame sits at the cursor minute and recomputes the
 * readouts by interpolating between the frames around it, so frames must be set and non-empty
 * before the first draw.
 */
package com.norravik.app.timer.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norravik.R;
import com.norravik.util.DensityUtil;
import com.norravik.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartView extends View {
    private final static int DEFAULT_COUNT = 5;
    private static final String LOGCAT = "ChartView";
    /**
     * Row labels drawn top to bottom, one per horizontal grid line and step pixels apart, so 100%
     * sits on startY and 0% on the grid bottom.
     */
    private String[] titles = new String[]{"100%", "75%", "50%", "25%", "0%"};
    private String[] times1 = new String[]{"00:00", "12:00", "24:00"};
    /**
     * Labels for periodType 1: seven labels over six 4-hour divisions; times1 above gives three
     * labels over two 12-hour divisions for any other type.
     */
    private String[] times2 = new String[]{"00:00", "04:00", "08:00", "12:00", "16:00", "20:00", "24:00"};
    /**
     * Read in list order as a time sequence; addFrame inserts between neighbours and removeFrame
     * never touches the first or last entry.
     */
    private ArrayList<FrameData> frames;// 曲线坐标点
    private Paint hozorialLinePaint;// 横线画笔
    private Paint verticalLinePaint;// 竖线画笔
    private Paint timeTextPaint;// 时间文字画笔
    private Paint polyinePaint1;// 折线画笔1
    private Paint polyinePaint2;// 折线画笔2
    private Paint polyinePaint3;// 折线画笔3
    private Paint polyinePaint4;// 折线画笔4
    private Paint polyinePaint5;// 折线画笔5
    private Paint topViewPaint;// 顶部框画笔
    private Paint topTextPaint;// 文字画笔
    private int width, height;
    private int cWidth, cHeight;// 表格宽高
    private int startX, startY;// 表格起始坐标
    private boolean topBrightnessShow;// 顶部亮度是否显示
    private boolean verticalLineShow;// 竖线是否显示
    private int periodType;// 周期模式（1：每4小时一个时间刻度）
    private int brightnessCount = DEFAULT_COUNT;// 亮度条数量（默认有5个亮度）
    /**
     * Latest interpolated brightness per channel at the cursor, filled by caculateBrightness; it
     * is sized in init, when brightnessCount still holds its default of 5.
     */
    private int[] showBrightnesses;
    private int oneWidth;// 顶部亮度背景框里面每个亮度文字框宽度
    private int timeRectWidth, timeRectHeight, arrowWidth;// 时间选择框宽高、箭头宽度
    private float timeInterval;// 时间间隔
    private float step;// Y坐标上面的阶级
    /**
     * xInterval is pixels per minute (cWidth / 1440) and yInterval pixels per brightness percent
     * (cHeight / 100).
     */
    private float xInterval, yInterval;
    /**
     * Cursor position in pixels, paired with currentTime in minutes since midnight; onMeasure
     * rebuilds currentX from currentTime.
     */
    private float currentX;
    private int currentTime;
    /**
     * Notified from every onDraw, in the order they were added.
     */
    private List<CurrentXChangeedListener> list = new ArrayList<>();
    /**
     * Index into frames used by toPreviousFrame and toNextFrame; it is not adjusted when frames
     * are added or removed, and -1 makes both methods return without moving.
     */
    private int currentEditFrameIndex = 1;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void addCurrentXChangedListener(CurrentXChangeedListener currentXChangeedListener) {
        list.add(currentXChangeedListener);
    }

    public void removeCurrentXChangedListener(CurrentXChangeedListener currentXChangeedListener) {
        list.remove(currentXChangeedListener);
    }

    public void setTopBrightnessViewAndVisibility(boolean visibility) {
        topBrightnessShow = visibility;
    }

    public void setVerticalLineVisibility(boolean visibility) {
        verticalLineShow = visibility;
    }

    /**
     * Type 1 gives 4-hour time labels; any other value gives 12-hour labels. Like the other
     * setters here, it takes effect on the next draw and requests none itself.
     */
    public void setPeriodType(int type) {
        periodType = type;
    }

    /**
     * Counts outside 0..5 fall back to 5, the number of polyline paints; a count of 0 draws no
     * curves and an empty readout box.
     */
    public void setBrightnessCount(int count) {
        if (count >= 0 && count <= 5) {
            brightnessCount = count;
        } else {
            brightnessCount = DEFAULT_COUNT;
        }
    }

    /**
     * Public, so a second call rebuilds every paint, reallocates showBrightnesses from the current
     * brightnessCount and moves the cursor back to the start of the current hour.
     */
    public void init() {
        hozorialLinePaint = new Paint();
        hozorialLinePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        hozorialLinePaint.setStyle(Paint.Style.STROKE);
        hozorialLinePaint.setAntiAlias(true);
        hozorialLinePaint.setColor(getResources().getColor(R.color.color_brightness1));
        hozorialLinePaint.setPathEffect(new DashPathEffect(new float[]{DensityUtil.dip2px(getContext(), 2), DensityUtil.dip2px(getContext(), 2)}, 0));
        timeTextPaint = new Paint();
        timeTextPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(getResources().getColor(R.color.color_brightness2));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);

        int polylineWidth = DensityUtil.dip2px(getContext(), 2);
        polyinePaint1 = new Paint();
        polyinePaint1.setStyle(Paint.Style.STROKE);
        polyinePaint1.setAntiAlias(true);
        polyinePaint1.setStrokeWidth(polylineWidth);
        polyinePaint1.setColor(getResources().getColor(R.color.color_brightness1));

        polyinePaint2 = new Paint();
        polyinePaint2.setStyle(Paint.Style.STROKE);
        polyinePaint2.setAntiAlias(true);
        polyinePaint2.setStrokeWidth(polylineWidth);
        polyinePaint2.setColor(getResources().getColor(R.color.color_brightness2));

        polyinePaint3 = new Paint();
        polyinePaint3.setStyle(Paint.Style.STROKE);
        polyinePaint3.setAntiAlias(true);
        polyinePaint3.setStrokeWidth(polylineWidth);
        polyinePaint3.setColor(getResources().getColor(R.color.color_brightness3));

        polyinePaint4 = new Paint();
        polyinePaint4.setStyle(Paint.Style.STROKE);
        polyinePaint4.setAntiAlias(true);
        polyinePaint4.setStrokeWidth(polylineWidth);
        polyinePaint4.setColor(getResources().getColor(R.color.color_brightness4));

        polyinePaint5 = new Paint();
        polyinePaint5.setStyle(Paint.Style.STROKE);
        polyinePaint5.setAntiAlias(true);
        polyinePaint5.setStrokeWidth(polylineWidth);
        polyinePaint5.setColor(getResources().getColor(R.color.color_brightness5));

        verticalLinePaint = new Paint();
        verticalLinePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2));
        verticalLinePaint.setStyle(Paint.Style.STROKE);
        verticalLinePaint.setAntiAlias(true);
        verticalLinePaint.setColor(getResources().getColor(R.color.color_brightness1));

        topViewPaint = new Paint();
        topViewPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        topViewPaint.setStyle(Paint.Style.STROKE);
        topViewPaint.setAntiAlias(true);
        topViewPaint.setColor(getResources().getColor(R.color.color_light_green));

        topTextPaint = new Paint();
        topTextPaint.setTextAlign(Paint.Align.CENTER);
        topTextPaint.setColor(getResources().getColor(R.color.color_light_grey));
        topTextPaint.setTextSize(DensityUtil.dip2px(getContext(), 14));
        topTextPaint.setAntiAlias(true);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC); // 第一个参数是字体，第二个是样式
        topTextPaint.setTypeface(typeface);
        topTextPaint.setFakeBoldText(true);

        showBrightnesses = new int[brightnessCount];

        startX = DensityUtil.dip2px(getContext(), 50);
        startY = DensityUtil.dip2px(getContext(), 33);

        oneWidth = DensityUtil.dip2px(getContext(), 50);// 顶部亮度背景框里面每个亮度文字框宽度
        timeRectWidth = DensityUtil.dip2px(getContext(), 90);
        timeRectHeight = DensityUtil.dip2px(getContext(), 26);
        arrowWidth = DensityUtil.dip2px(getContext(), 25);

        // Minutes are dropped: at 14:37 currentTime becomes 840, so the cursor starts at 14:00.
        Date date = new Date();
        currentTime = date.getHours() * 60;
    }

    /**
     * True when any frame's hour * 60 + minute equals the cursor minute; frames must be non-null.
     */
    private boolean frameExitsList() {
        boolean contains = false;
        for (int i = 0; i < frames.size(); i++) {
            FrameData frameData = frames.get(i);
            int tempTime = frameData.getTime()[0] * 60 + frameData.getTime()[1];
            if (tempTime == currentTime) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // 画布大小
        cWidth = width - startX * 2;
        // Margins of startX and startY are kept on both sides, e.g. a 1080 px wide view with
        // startX 150 px leaves cWidth 780 px.
        cHeight = height - startY * 2;

        // 阶级（Y坐标上面的阶级）
        step = (float) cHeight / 4;

        // 1440 minutes per day: with cWidth 780 px one minute is about 0.54 px, and 24:00 lands on
        // the right edge.
        xInterval = (float) cWidth / 1440;
        // Provisional; onDraw sets it again from periodType before drawing the time labels.
        timeInterval = cWidth / (Float.valueOf("6"));

        yInterval = (float) cHeight / 100;

        // Rebuilding from currentTime keeps the cursor on the same minute when the view is
        // resized.
        currentX = startX + xInterval * currentTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        boolean exitsList = frameExitsList();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onChageed(exitsList);
        }

        // Refreshes the top readouts for the cursor position on every draw, before they are drawn,
        // so frames must be non-empty by then.
        caculateBrightness(currentX);

        // 画顶部亮度背景框
        if (topBrightnessShow) {
            // The readout box has brightnessCount cells of oneWidth each, centred on the view;
            // with 5 cells and oneWidth 150 px it spans 750 px.
            int rectWidth = oneWidth * brightnessCount;
            int rectLeft = (width / 2) - (rectWidth / 2);
            int rectRight = (width / 2) + (rectWidth / 2);
            int rectTop = DensityUtil.dip2px(getContext(), 1);
            int rectBottom = DensityUtil.dip2px(getContext(), 26);
            RectF rectF1 = new RectF(rectLeft, rectTop, rectRight, rectBottom);
            canvas.drawRect(rectF1, topViewPaint);

            int tempLeft = rectLeft;

            // 画顶部亮度文字
            for (int i = 0; i < brightnessCount; i++) {
                // Each value is centred in its cell; the divider is drawn at the cell's right
                // edge, so the last one falls on the box border.
                canvas.drawText(showBrightnesses[i] + "%", tempLeft + oneWidth / 2, rectBottom / 2 + DensityUtil.dip2px(getContext(), 7), topTextPaint);
                tempLeft += oneWidth;
                canvas.drawLine(tempLeft, rectTop, tempLeft, rectBottom, topViewPaint);
            }
        }

        // 画横线和Y坐标刻度值
        float tempY = startY;
        for (int i = 0; i < titles.length; i++) {
            // Labels are centred in the left margin at startX / 2 and dropped 4 dp so they sit
            // about level with their line.
            canvas.drawText(titles[i], startX / 2,
                    DensityUtil.dip2px(getContext(), 4) + tempY,
                    timeTextPaint);
            canvas.drawLine(startX, tempY, startX + cWidth, tempY,
                    hozorialLinePaint);
            tempY += step;
        }

        int time_x = startX;
        // Time labels sit 16 dp below the grid bottom, centred on each division because
        // timeTextPaint aligns text to the centre.
        int time_y = height - startY + DensityUtil.dip2px(getContext(), 16);

        // 画X坐标的时间刻度值
        String[] times;
        if (periodType == 1) {
            times = times2;
            timeInterval = cWidth / (Float.valueOf("6"));
        } else {
            times = times1;
            timeInterval = cWidth / (Float.valueOf("2"));
        }
        // Each label step is cut to whole pixels before it is added to time_x.
        for (int i = 0; i < times.length; i++) {
            canvas.drawText(times[i], time_x, time_y, timeTextPaint);
            time_x += (int) timeInterval;
        }

        // 画曲线
        if (frames != null && hasData()) {
            // One path per channel; channel i reads index i of every frame's brightness array, so
            // each array needs at least brightnessCount entries.
            for (int i = 0; i < brightnessCount; i++) {
                Path polyine = new Path();
                for (int j = 0; j < frames.size(); j++) {
                    FrameData frameData = frames.get(j);
                    if (j == 0) {
                        polyine.moveTo(time2Axis(frameData.getTime()), brightness2Axis(frameData.getBrightnesses()[i]));
                    } else {
                        float x = time2Axis(frameData.getTime());
                        float y = brightness2Axis(frameData.getBrightnesses()[i]);
                        // 效果为1时先水平延续上一个亮度再跳变
                        if (frameData.getEffect() == 1 && j > 0) {
                            float previousY = brightness2Axis(frames.get(j - 1).getBrightnesses()[i]);
                            polyine.lineTo(x, previousY);
                        }
                        polyine.lineTo(x, y);
                    }
                }
                // Channel i uses paint i + 1; channels past the fifth are not drawn.
                switch (i) {
                    case 0:
                        canvas.drawPath(polyine, polyinePaint1);
                        break;
                    case 1:
                        canvas.drawPath(polyine, polyinePaint2);
                        break;
                    case 2:
                        canvas.drawPath(polyine, polyinePaint3);
                        break;
                    case 3:
                        canvas.drawPath(polyine, polyinePaint4);
                        break;
                    case 4:
                        canvas.drawPath(polyine, polyinePaint5);
                        break;
                    default:
                        break;
                }
            }
        }

        if (verticalLineShow) {
            // 画竖线
            canvas.drawLine(currentX, startY, currentX, height - startY, verticalLinePaint);
            // 画框，表示是哪个时间点
            float rectLeft = currentX - timeRectWidth / 2;
            float rectTop = startY + cHeight;
            float rectRight = currentX + timeRectWidth / 2;
            float rectBottom = rectTop + timeRectHeight;
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, topViewPaint);

            Path path = new Path();
            // Left-pointing chevron inside the left arrow cell, from two thirds of arrowWidth in
            // to one third and back; the integer divisions round each offset down.
            path.moveTo(rectLeft + arrowWidth / 3 * 2, rectTop + timeRectHeight / 4);
            path.lineTo(rectLeft + arrowWidth / 3, rectTop + timeRectHeight / 2);
            path.lineTo(rectLeft + arrowWidth / 3 * 2, rectTop + timeRectHeight / 4 * 3);
            canvas.drawPath(path, polyinePaint5);

            canvas.drawLine(rectLeft + arrowWidth, rectTop, rectLeft + arrowWidth, rectBottom, topViewPaint);

            // Text comes from Utils.paseTime for currentTime, with its baseline 8 dp above the box
            // bottom.
            canvas.drawText(Utils.paseTime(currentTime), currentX, rectBottom - DensityUtil.dip2px(getContext(), 8), topTextPaint);

            canvas.drawLine(rectRight - arrowWidth, rectTop, rectRight - arrowWidth, rectBottom, topViewPaint);

            Path path2 = new Path();
            // Mirror of the left chevron, pointing right inside the right arrow cell.
            path2.moveTo(rectRight - arrowWidth / 3 * 2, rectTop + timeRectHeight / 4);
            path2.lineTo(rectRight - arrowWidth / 3, rectTop + timeRectHeight / 2);
            path2.lineTo(rectRight - arrowWidth / 3 * 2, rectTop + timeRectHeight / 4 * 3);
            canvas.drawPath(path2, polyinePaint5);
        }
    }

    public float getCurrentX() {
        return currentX;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * Parks the cursor one minute before the grid start, so the first updateCurrentX lands exactly
     * on startX at minute 0.
     */
    public void initCurrentX() {
        currentX = startX - xInterval;
        currentTime = 0;
        invalidate();
    }

    public void updateCurrentX() {
        // Moves the cursor one minute to the right; currentTime and the readout follow it.
        currentX += xInterval;
        // Recomputing the minute from the pixel with rounding absorbs float drift: if after 60
        // steps the offset equals 59.9999 intervals, the result is still 60.
        currentTime = Math.round((currentX - startX) / xInterval);
        caculateBrightness(currentX);
        Log.d(LOGCAT, "" + currentX);
        invalidate();
    }

    /**
     * Taps in the time box move the cursor by one minute per arrow cell and return false; taps
     * inside the grid jump the cursor there and return true; anything else changes nothing and
     * returns false.
     */
    public boolean handleActionDownEvent(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        if (x >= currentX - timeRectWidth / 2 && x <= currentX + timeRectWidth / 2
                && y >= startY + cHeight && y <= startY + cHeight + timeRectHeight) {
            // Left arrow cell: one minute back, held at startX and minute 0.
            if (x <= currentX - timeRectWidth / 2 + arrowWidth) {
                currentX -= xInterval;
                currentTime--;
                if (currentX < startX) {
                    currentX = startX;
                    currentTime = 0;
                }
            } else if (x >= currentX + timeRectWidth / 2 - arrowWidth) {
                currentX += xInterval;
                currentTime++;
                if (currentX > startX + cWidth) {
                    currentX = startX + cWidth;
                    currentTime = 24 * 60;
                }
            }
            invalidate();
        } else if (x >= startX && x <= startX + cWidth && y >= startY && y <= startY + cHeight) {
            currentX = x;
            // Cut to whole minutes: with xInterval 0.5 px a tap 100.9 px into the grid gives
            // 201.8, so currentTime is 201 (03:21).
            currentTime = (int) ((x - startX) / xInterval);
            invalidate();
            result = true;
        }
        return result;
    }

    /**
     * Drags follow x inside the grid; the vertical range reaches down through the time box, so a
     * drag along the box still moves the cursor, while drags elsewhere leave it in place and
     * return false.
     */
    public boolean handleActionMoveEvent(MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        if (x >= startX && x <= (startX + cWidth) && y >= startY && y <= startY + cHeight + timeRectHeight) {
            currentX = x;
            currentTime = (int) ((x - startX) / xInterval);
            invalidate();
            result = true;
        }
        return result;
    }

    /**
     * Returns the list itself, so edits made through it show on the next redraw.
     */
    public ArrayList<FrameData> getFrames() {
        return frames;
    }

    /**
     * Keeps the given list, which addFrame, removeFrame and deleteAllFrames later edit in place.
     */
    public void setFrames(ArrayList<FrameData> frames) {
        this.frames = frames;
        invalidate();
    }

    /**
     * 将时间转化为X轴坐标
     */
    public float time2Axis(byte[] time) {
        // time[0] is hours and time[1] minutes; 06:30 gives 390 minutes and 24:00 gives 1440, the
        // right edge.
        int totalMin = time[0] * 60 + time[1];
        return startX + xInterval * totalMin;
    }

    /**
     * 将亮度值转化为Y轴坐标
     */
    public float brightness2Axis(byte brightness) {
        // 0 maps to the grid bottom and 100 to startY; with cHeight 400 px, 25 lies 100 px above
        // the bottom.
        return startY + cHeight - yInterval * brightness;
    }

    /**
     * 将X轴坐标转化为时间值
     */
    public byte[] axis2Time() {
        // Splits the cursor's minute offset: 390.4 minutes becomes hour 6 and minute 30 after
        // truncation.
        int hour = (int) ((currentX - startX) / xInterval / 60);
        int minute = (int) ((currentX - startX) / xInterval % 60);
        byte[] time = new byte[]{(byte) hour, (byte) minute};
        return time;
    }

    /**
     * 计算当前X轴坐标对应的亮度值（已知该点在两个数据点之间，并且该点在直线上）
     */
    public void caculateBrightness(float currentX) {
        // The -1 values mark that no segment containing currentX has been found yet; the parameter
        // hides the field of the same name.
        float x0 = -1;
        float x1 = -1;
        byte[] y0b = null;
        byte[] y1b = null;
        int int_brightness;
        // Builds a copy of the sequence in which each effect-1 frame is preceded by an extra point
        // at its time carrying the previous frame's brightnesses, so interpolation follows the
        // same flat-then-jump shape onDraw draws.
        ArrayList<FrameData> frames_temp = new ArrayList<>();
        int j = 0;
        for (j = 0; j < frames.size() - 1; j++) {
            FrameData frameData1 = frames.get(j);
            FrameData frameData2 = frames.get(j + 1);
            frames_temp.add(frameData1);
            if (frameData2.getEffect() == 1) {
                FrameData frameData = new FrameData();
                frameData.setBrightnesses(frameData1.getBrightnesses());
                frameData.setEffect(frameData1.getEffect());
                frameData.setTime(frameData2.getTime());
                frames_temp.add(frameData);
            }
        }
        // After the loop j is frames.size() - 1, so this appends the last frame; an empty list
        // makes get(0) throw, which is why frames must be non-empty.
        frames_temp.add(frames.get(j));
        if (frames_temp != null) {
            for (int k = 0; k < frames_temp.size(); k++) {
                FrameData frameData1 = frames_temp.get(k);
                FrameData frameData2 = null;
                if (k + 1 < frames_temp.size()) {
                    frameData2 = frames_temp.get(k + 1);
                }
                // Ends are inclusive and the first match wins, so exactly at a step time the flat
                // segment before the jump is used and the readout still shows the old level.
                if (frameData2 != null && currentX >= time2Axis(frameData1.getTime())
                        && currentX <= time2Axis(frameData2.getTime())) {
                    x0 = time2Axis(frameData1.getTime());
                    y0b = frameData1.getBrightnesses();
                    x1 = time2Axis(frameData2.getTime());
                    y1b = frameData2.getBrightnesses();
                    break;
                }
            }
        }
        // If currentX lies in no segment, showBrightnesses keeps its previous values.
        if (x0 != -1 && x1 != -1 && y0b != null && y1b != null) {
            for (int i = 0; i < brightnessCount; i++) {
                float y0 = y0b[i];
                float y1 = y1b[i];
                // Line through (x0, y0) and (x1, y1) evaluated at currentX: with x0 100, y0 20, x1
                // 200, y1 60 and currentX 150 this is (-6000 + 2000) / -100 = 40.
                int_brightness = Math.round(((y0 - y1) * currentX + (x0 * y1 - y0 * x1)) / (x0 - x1));
                showBrightnesses[i] = int_brightness;
            }
        }
    }

    /**
     * Returns the array itself, so its contents change with every later draw or cursor step.
     */
    public int[] getShowBrightnesses() {
        return showBrightnesses;
    }

    /**
     * Inserts after the last i where frame i's time <= new time <= frame i + 1's time, keeping
     * time order; with frames at 0, 360 and 1440 minutes a new 360 goes to index 2. Times outside
     * the first and last frame, or lists under two frames, get no insert, and no redraw is
     * requested.
     */
    public void addFrame(FrameData frameData) {
        byte[] time = frameData.getTime();
        int index = -1;
        for (int i = 0; i < frames.size(); i++) {
            byte[] time1 = frames.get(i).getTime();
            byte[] time2 = null;
            if (i + 1 < frames.size()) {
                time2 = frames.get(i + 1).getTime();
            }
            if (time2 != null && (time1[0] * 60 + time1[1]) <= (time[0] * 60 + time[1])
                    && (time[0] * 60 + time[1]) <= (time2[0] * 60 + time2[1])) {
                index = i + 1;
            }
        }
        if (index != -1) {
            frames.add(index, frameData);
        }
    }

    /**
     * Removes the frame under the cursor (the one at currentTime); the first and last frames stay,
     * so at least two are kept.
     */
    public void removeFrame() {
        if (frames == null || frames.size() <= 2) {
            return;
        }
        // Only the first interior frame at currentTime is removed; a redraw is requested even when
        // none matched.
        for (int i = 1; i < frames.size() - 1; i++) {
            byte[] time = frames.get(i).getTime();
            if (time[0] * 60 + time[1] == currentTime) {
                frames.remove(i);
                break;
            }
        }
        invalidate();
    }

    public void deleteAllFrames() {
        // Resets to two all-zero frames at 00:00 and 24:00 with five channels, which keeps the
        // list non-empty for caculateBrightness and makes hasData false; frames must be non-null.
        frames.clear();
        FrameData data1 = new FrameData();
        data1.setTime(new byte[]{0, 0});
        data1.setBrightnesses(new byte[]{0, 0, 0, 0, 0});
        data1.setEffect((byte) 0);
        frames.add(data1);
        FrameData data2 = new FrameData();
        data2.setTime(new byte[]{24, 0});
        data2.setBrightnesses(new byte[]{0, 0, 0, 0, 0});
        data2.setEffect((byte) 0);
        frames.add(data2);
        invalidate();
    }

    /**
     * Steps the index back, wrapping from 0 to the last frame, and moves the cursor onto that
     * frame; since the index starts at 1, the first call selects frame 0.
     */
    public void toPreviousFrame() {
        if (currentEditFrameIndex == -1) {
            return;
        }
        if (frames != null && frames.size() > 0) {
            if (currentEditFrameIndex > 0) {
                currentEditFrameIndex = currentEditFrameIndex - 1;
            } else {
                currentEditFrameIndex = frames.size() - 1;
            }
            byte[] time = frames.get(currentEditFrameIndex).getTime();
            currentTime = time[0] * 60 + time[1];
            currentX = time2Axis(time);
            invalidate();
        }
    }

    /**
     * Steps the index forward, wrapping from the last frame to 0; with only two frames the first
     * call therefore selects frame 0.
     */
    public void toNextFrame() {
        if (currentEditFrameIndex == -1) {
            return;
        }
        if (frames != null && frames.size() > 0) {
            if (currentEditFrameIndex < frames.size() - 1) {
                currentEditFrameIndex = currentEditFrameIndex + 1;
            } else {
                currentEditFrameIndex = 0;
            }
            byte[] time = frames.get(currentEditFrameIndex).getTime();
            currentTime = time[0] * 60 + time[1];
            currentX = time2Axis(time);
            invalidate();
        }
    }

    /**
     * True as soon as any channel of any frame is non-zero; all-zero frames or an empty list give
     * false.
     */
    public boolean hasData() {
        boolean has = false;
        for (int i = 0; i < frames.size(); i++) {
            FrameData frameData = frames.get(i);
            byte[] brightnesses = frameData.getBrightnesses();
            for (int j = 0; j < brightnesses.length; j++) {
                if (brightnesses[j] != 0) {
                    has = true;
                }
            }
        }
        return has;
    }

    /**
     * Called on every onDraw with whether a frame sits at the cursor minute.
     */
    public interface CurrentXChangeedListener {
        public void onChageed(boolean exitsList);
    }
}
