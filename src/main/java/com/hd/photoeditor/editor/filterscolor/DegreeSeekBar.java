/*
 * Draws a ruler of degree ticks that scrolls under a fixed centre mark and turns horizontal drags
 * into whole-degree steps clamped to the range. Touch handling changes the value through
 * setCurrentDegrees, which redraws, and reports start, each change and end to the listener. onDraw
 * places every tick relative to currentDegrees, so the current value always sits under the centre
 * mark.
 */
package com.hd.photoeditor.editor.filterscolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mantra.photoeditor.R;

import app.core.ui.util.DisplayUtil;

/**
 * A row of ticks, one a degree, under a centre mark. A horizontal drag changes the value one degree
 * per tick spacing, right raising it, within the range.
 */
public class DegreeSeekBar extends View {

    public interface ScrollListener {
        void onScrollStart();

        void onScrollChanged(int degrees);

        void onScrollEnd();
    }

    public ScrollListener scrollListener;
    public int minDegrees, maxDegrees, currentDegrees;
    public float tickSpacing, lastX;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp per degree, so on a 2.0-density screen one degree takes 16 px of drag.
        tickSpacing = DisplayUtil.dp(context, 8);
        paint.setStrokeWidth(DisplayUtil.dp(context, 1));
        paint.setTextSize(DisplayUtil.dp(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Leaves currentDegrees as it is; the clamp applies only in drag handling.
     */
    public void setRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        invalidate();
    }

    public void setCurrentDegrees(int degrees) {
        currentDegrees = degrees;
        invalidate();
    }

    public void setScrollingListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Every branch calls the listener without a check, so it must be set before
                // touches arrive.
                scrollListener.onScrollStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero, keeping only whole ticks, and lastX advances by
                // just those ticks, so the remainder carries into the next move: with 8 px
                // spacing, a 20 px drag gives 2 degrees and keeps 4 px.
                int ticks = (int) ((event.getX() - lastX) / tickSpacing);
                lastX += ticks * tickSpacing;
                int degrees = Math.max(minDegrees, Math.min(maxDegrees, currentDegrees + ticks));
                // No callback when the clamp leaves the value unchanged, e.g. dragging further
                // right at the maximum.
                if (degrees != currentDegrees) {
                    setCurrentDegrees(degrees);
                    scrollListener.onScrollChanged(degrees);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollListener.onScrollEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f, height = getHeight();
        paint.setColor(Color.WHITE);
        for (int degrees = minDegrees; degrees <= maxDegrees; degrees++) {
            float x = centerX + (degrees - currentDegrees) * tickSpacing;
            // Every fifth degree, negatives included since -5 % 5 is 0, gets a longer tick
            // starting at 55% of the height instead of 70%.
            canvas.drawLine(x, height * (degrees % 5 == 0 ? 0.55f : 0.7f), x, height, paint);
        }
        canvas.drawText(String.valueOf(currentDegrees), centerX, height * 0.35f, paint);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawLine(centerX, height * 0.45f, centerX, height, paint);
    }
}
