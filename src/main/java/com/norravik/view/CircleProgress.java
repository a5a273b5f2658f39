package com.norravik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norravik.util.Constant;
import com.norravik.util.MiscUtil;

/**
 * Shows a value as an arc out of a full circle (value / max of the sweep angle) on a dark disc,
 * with the value as a number in the middle.
 */
public class CircleProgress extends View {
    private Paint discPaint, arcPaint, valuePaint;
    private RectF arcRectF = new RectF();
    private float centerX, centerY, radius;
    private int mDefaultSize;
    private int arcWidth;
    private int value = Constant.DEFAULT_VALUE;
    private int maxValue = Constant.DEFAULT_MAX_VALUE;

    public CircleProgress(Context context) {
        super(context);
        init(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context mContext) {
        mDefaultSize = MiscUtil.dipToPx(mContext, Constant.DEFAULT_SIZE);
        arcWidth = MiscUtil.dipToPx(mContext, Constant.DEFAULT_ARC_WIDTH);

        discPaint = new Paint();
        discPaint.setAntiAlias(Constant.ANTI_ALIAS);
        discPaint.setStyle(Paint.Style.FILL);
        discPaint.setColor(Color.parseColor("#172F46"));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(Constant.ANTI_ALIAS);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setColor(Color.parseColor("#62F3FC"));

        valuePaint = new Paint();
        valuePaint.setAntiAlias(Constant.ANTI_ALIAS);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(MiscUtil.dipToPx(mContext, Constant.DEFAULT_VALUE_SIZE));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MiscUtil.measure(widthMeasureSpec, mDefaultSize),
                MiscUtil.measure(heightMeasureSpec, mDefaultSize));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc's stroke is centred on the radius, so half of it is kept inside the view.
        radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) / 2f - arcWidth / 2f;
        centerX = w / 2f;
        centerY = h / 2f;
        arcRectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius + arcWidth / 2f, discPaint);
        float sweep = (float) Constant.DEFAULT_SWEEP_ANGLE * value / maxValue;
        canvas.drawArc(arcRectF, Constant.DEFAULT_START_ANGLE, sweep, false, arcPaint);
        // The baseline is moved down by half the text's height so the number sits in the centre.
        float baseline = centerY - (valuePaint.descent() + valuePaint.ascent()) / 2;
        canvas.drawText(String.valueOf(value), centerX, baseline, valuePaint);
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }
}
