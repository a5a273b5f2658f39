/*
 * A circular progress ring that the user can drag to pick a value from 0 to max, with three text
 * labels inside it that change with the time type. onSizeChanged derives the radius, stroke width,
 * centre and arc rectangle that onDraw and the touch code read, so these stay zero or null until
 * the first layout. A touch is turned into an angle by calDegreeByPosition, filtered by
 * checkOnArc, scaled to a progress value and passed to setProgressSync, which shifts it by half of
 * max, stores it, notifies the TimeListener and redraws. setProgress stores a clamped value with
 * no shift and no notification.
 */
package com.norravik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norravik.util.MiscUtil;

public class ProgressBarView extends View {
    private RectF circleRectF;
    private Paint progressPaint, textPaint, thumbPaint;
    private int centerY;
    private int centerX;
    private float max;
    private float progress;
    /**
     * While false, onTouchEvent hands every event to View's default handling.
     */
    private boolean draggingEnabled = false;
    private Rect textBounds = new Rect();
    /**
     * Set in onSizeChanged to one eighth of half the smaller inner side.
     */
    private int STROKE_WIDTH;
    private static final int ARC_FULL_DEGREE = 360;
    private int circleRadius;
    private int width;
    private int height;

    private int mDefaultSize; //控件默认大小(正方形)

    private TimeListener listener;

    private String text1 = "5";
    private String text2 = "6";
    private String text3 = "7";
    /**
     * setTime compares its argument against these two values.
     */
    public int morning = 0,night =1;

    private int timeType;

    public ProgressBarView(Context context) {
        super(context);
        init(context);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context mContext) {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        // Passed to MiscUtil.measure in onMeasure for both dimensions.
        mDefaultSize = MiscUtil.dipToPx(mContext, 220);        //设定默认大小为220dp

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MiscUtil.measure(widthMeasureSpec, mDefaultSize);      //宽的测量大小
        int heightSize = MiscUtil.measure(heightMeasureSpec, mDefaultSize);    //高的测量大小
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, progress 25 with max 100 gives 90 degrees; the value is only meaningful
        // once setMax has set a positive max.
        float degree = progress / max * ARC_FULL_DEGREE;
        float degree2 = ARC_FULL_DEGREE - degree;

        //画进度
        progressPaint.setColor(Color.parseColor("#62F3FC"));
        progressPaint.setStrokeWidth(0);
        progressPaint.setStyle(Paint.Style.FILL);
        //起点圆点，固定在圆的正下方
        final float START_RADIANS = 0;
        // With angle 0, sin is 0 and cos is 1, so the dot sits at (centerX, centerY + radius), the
        // bottom of the ring; its radius of half a stroke makes it look like a round cap.
        float x1 = centerX-(circleRadius) * (float) Math.sin(START_RADIANS);
        float y1 = centerY+(circleRadius) * (float) Math.cos(START_RADIANS);
        canvas.drawCircle(x1,y1,STROKE_WIDTH/2,progressPaint);

        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setStyle(Paint.Style.STROKE);

        //画进度圆弧,progress
        canvas.drawArc(circleRectF, 270, degree, false, progressPaint);
        // The track starts where the progress arc ends and sweeps the remaining degree2 degrees,
        // so the two arcs close the ring; Android puts 270 at twelve o'clock and sweeps clockwise.
        progressPaint.setColor(Color.parseColor("#172F46"));
        canvas.drawArc(circleRectF, 270+degree, degree2, false, progressPaint);
        //测量进度文字
        textPaint.setTextSize(circleRadius >> 1);
        String text = (int) ((progress * 100) / max) + "";
        float textWidth = textPaint.measureText(text);
        textPaint.getTextBounds(text, 0, 1, textBounds);//获得text所占的范围
        float textHeight = textBounds.height();

        //文字以"1"开头时，x坐标矫正
        float offset = 0;
        if (text.startsWith("1")) {
            offset = -textPaint.measureText("1") / 2;
        }
        textPaint.setTextSize(circleRadius >> 2);

        textPaint.setTextSize(circleRadius /5);
        float text1Width = textPaint.measureText(text1);
        textPaint.getTextBounds(text1, 0, text1.length(), textBounds);//获得text所占的范围
        float text1Height = textBounds.height();
        // Centred horizontally, with its baseline one stroke plus the text height below the top of
        // the ring, so the label sits just inside it.
        canvas.drawText(text1, centerX - text1Width / 2, centerY - circleRadius + STROKE_WIDTH +text1Height, textPaint);

        textPaint.setTextSize(circleRadius /5);
        float text2Width = textPaint.measureText(text2);
        textPaint.getTextBounds(text2, 0, text2.length(), textBounds);//获得text所占的范围
        // Right edge at three quarters of the radius right of centre, baseline half a radius below
        // centre.
        canvas.drawText(text2, centerX + circleRadius*3/4- text2Width   , centerY + circleRadius/2 , textPaint);

        textPaint.setTextSize(circleRadius /5);
        float text3Width = textPaint.measureText(text3);
        textPaint.getTextBounds(text3, 0, text3.length(), textBounds);//获得text所占的范围
        // Mirrors text2: left edge at three quarters of the radius left of centre.
        canvas.drawText(text3, centerX - circleRadius*3/4 , centerY + circleRadius/2 , textPaint);

        //thumb的位置
        final float ANGLE_SCALE2 = 180;
        // Adding 180 moves the zero point of the start-dot formula from the bottom to the top;
        // degree 90 gives sin 270 = -1 and cos 270 = 0, so the thumb lands at (centerX + radius,
        // centerY), where a 90-degree arc from twelve o'clock ends.
        float x = centerX-(circleRadius) * (float) Math.sin((degree + ANGLE_SCALE2)/180*Math.PI);
        float y = centerY+(circleRadius) * (float) Math.cos((degree + ANGLE_SCALE2)/180*Math.PI);

        thumbPaint.setColor(Color.parseColor("#62F3FC"));
        canvas.drawCircle(x,y,STROKE_WIDTH*0.8f,thumbPaint);

    }

    /**
     * Any other value keeps the current labels but is still stored and sent to the listener.
     */
    public void setTime(int timeType) {
        if (timeType == morning) {
            text1 = "5";
            text2 = "6";
            text3 = "7";
        } else if (timeType == night) {
            text1 = "17";
            text2 = "18";
            text3 = "19";
        }
        this.timeType = timeType;
        invalidate();
    }

    public void setOnRefreshTimeListener(TimeListener listener){
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("ContentValues", "onSizeChanged: w = "+w+"; h = "+h+"; oldw = "+oldw+"; oldh = "+oldh);
        width = w;
        height = h;
        // Example: a 440 by 440 view with no padding gives 220, then a stroke of 27 and a radius
        // of 193; the centre ignores padding.
        circleRadius = (Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop()
                - getPaddingBottom())) / 2;
        STROKE_WIDTH = circleRadius / 8;
        circleRadius = circleRadius - STROKE_WIDTH;
        centerX = width / 2;
        centerY = height / 2;

        //初始化圆弧外界矩形
        circleRectF = new RectF();
        // The rectangle bounds the stroke's centreline, so half the stroke extends outside the
        // radius.
        circleRectF.left = centerX - circleRadius;
        circleRectF.top = centerY - circleRadius;
        circleRectF.right = centerX + circleRadius;
        circleRectF.bottom = centerY + circleRadius;
    }

    private boolean isDragging = false;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        //不允许拖动的时候放行事件
        if (!draggingEnabled) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (checkOnArc(x, y)) {
                    float degree = calDegreeByPosition(x, y);
                    float percentage = degree / ARC_FULL_DEGREE;
                    float progress = percentage * max;
                    // A down on the arc jumps progress to the touch and starts a drag; a down
                    // elsewhere leaves isDragging false, so later MOVE events are ignored.
                    setProgressSync(progress);
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) break;
                //在move的时候也需要验证，如果不进行验证，在move的时候，进度会被设置到画布的任何位置
                if (checkOnArc(x, y)) {
                    float degree = calDegreeByPosition(x, y);
                    float percentage = degree / ARC_FULL_DEGREE;
                    float progress = percentage * max;
                    setProgressSync(progress);
                } else {
                    //如果move的位置不在圆弧上了，结束拖动
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        // Returning true even when the down missed the arc keeps this view receiving the rest of
        // the gesture.
        return true;
    }

    private float calDistance(float aX, float aY, float bX, float bY) {
        return (float) Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
    }

    /**
     * 检测用户触摸的位置是否在圆弧上
     *
     * @return 触摸点是否在圆弧上
     */
    private boolean checkOnArc(float x, float y) {
        //两点距离的计算
        float distance = calDistance(x, y, centerX, centerY);
        float degree = calDegreeByPosition(x, y);
        // With radius 193 and stroke 27, a touch counts when its distance is between 58 and 328.
        // The only angle below -8 is -90, returned for a touch level with the centre on its right,
        // and a touch exactly at the centre yields NaN, which fails both comparisons.
        return distance > circleRadius - STROKE_WIDTH * 5 && distance < circleRadius + STROKE_WIDTH * 5 &&
                //当角度在起始位置和滑动到终点位置的时候，滑动到这个区域应该判定为无效地区（是一条直线）
                (degree >= -8 && degree <= ARC_FULL_DEGREE + 8);
    }

    /**
     * 根据当前位置计算出相对于竖直方向的角度（角度制）
     *
     * @param tmpX 触摸点x坐标
     * @param tmpY 触摸点y坐标
     * @return 角度
     */
    private float calDegreeByPosition(float tmpX, float tmpY) {
        float res = 0.0f;
        // x grows to the left and y grows downward, so the angle runs clockwise from straight
        // down: below is 0, left 90, above 180, right 270.
        float x = (centerX - tmpX);
        float y = (tmpY - centerY);
        // When y is 0 the division gives plus or minus infinity, and atan maps that to plus or
        // minus 90.
        float d = 1.0f * x / y;
        float a = 0.0f;
        float b = (float) Math.atan(d);
        a = (float) (b / Math.PI * 180);
        boolean isAboveCenter = y < 0 && x != 0;
        // atan only spans -90 to 90, so touches above the centre add 180 and those below-right add
        // 360; a touch at x = -10, y = 10 gives a = -45 and a result of 315.
        if (isAboveCenter) {
            res = 180 + a;
        } else if (y > 0 && x < 0) {
            res = 360 + a;
        } else {
            res = a;
        }
        return res - 0;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = checkProgress2(progress);
        invalidate();
    }

    /**
     * The listener receives the shifted progress truncated to an int, plus the current timeType.
     */
    public void setProgressSync(float progress) {
        this.progress = checkProgress(progress);
        if (listener != null) {
            listener.setRefreshTimeListener((int)this.progress,timeType);
        }
        invalidate();
    }

    /**
     * Shifts a bottom-origin value by half a turn to match onDraw's top origin: with max 100, a
     * touch at the left gives 25, stored as 75, which is drawn at the left; 60 becomes 10. Values
     * of exactly max/2 or max pass through unshifted, and anything at or below 0 becomes 0.
     */
    private float checkProgress(float progress) {
        if (progress <= 0) {
            progress = 0;
        } else if (progress < max && progress > max/2){
            progress = progress-max/2;
        } else if (progress < max/2 && progress > 0){
            progress = progress + max/2;
        } else if (progress > max) {
            progress = max;
        }
        return progress;
    }

    /**
     * Plain clamp into 0..max, with no half-turn shift.
     */
    private float checkProgress2(float progress) {
        if (progress <= 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        return progress;
    }

    public void setDraggingEnabled(boolean draggingEnabled) {
        this.draggingEnabled = draggingEnabled;
    }

    /**
     * Called from setProgressSync, so only drags and direct setProgressSync calls reach it.
     */
    public interface TimeListener {
        public void setRefreshTimeListener(int time,int type);
    }


}
