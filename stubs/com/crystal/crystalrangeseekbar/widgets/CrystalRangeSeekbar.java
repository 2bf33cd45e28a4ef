/*
 * Stand-in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no
 * registry here serves: only the members the app calls.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * A horizontal bar from 0 to a maximum with two thumbs, min and max. The user drags the thumb
 * nearer to the touch; the setters take effect on apply(). Each change reports both values,
 * rounded to whole numbers, to the listener.
 */
public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekbarChangeListener listener;
    private float maxValue = 100;
    private float minStartValue = 0;
    private float maxStartValue = 100;
    private float selectedMin = 0;
    private float selectedMax = 100;
    private boolean draggingMin;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
    }

    public void setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
    }

    /**
     * Puts the thumbs at the start values, kept inside the range and in order.
     */
    public void apply() {
        selectedMax = clamp(maxStartValue, 0, maxValue);
        selectedMin = clamp(minStartValue, 0, selectedMax);
        changed();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue <= 0) {
            return false;
        }
        float value = clamp((event.getX() - thumbRadius()) / trackWidth() * maxValue, 0, maxValue);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (value < selectedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                changed();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float radius = thumbRadius();
        float minX = radius + position(selectedMin);
        float maxX = radius + position(selectedMax);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, radius, paint);
        paint.setColor(Color.rgb(255, 87, 34));
        canvas.drawCircle(maxX, y, radius, paint);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float position(float value) {
        return maxValue <= 0 ? 0 : value / maxValue * trackWidth();
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - 2 * thumbRadius());
    }

    private float thumbRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
