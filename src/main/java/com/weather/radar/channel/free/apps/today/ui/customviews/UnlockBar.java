/*
 * Draws a rounded track, a centred label and a round knob as tall as the view, with the knob
 * placed at knobOffset. A touch that starts on the knob begins a drag, and moves clamp knobOffset
 * to the track. Release or cancel puts the knob back at 0, then calls the listener only for a
 * release at or beyond UNLOCK_FRACTION of the travel. onDraw reads knobOffset on every frame, so
 * each change is followed by invalidate.
 */
package com.weather.radar.channel.free.apps.today.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a round knob is dragged along a track, and releasing it at the far end
 * reports onUnlock. Released anywhere else, it goes back to the start.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    /**
     * Share of the track the knob must travel to unlock.
     */
    private static final float UNLOCK_FRACTION = 0.9f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also draws the knob's arrow: onDraw turns it dark grey for the two lines and back to white,
     * and the label's colour on the next frame depends on that restore.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    private OnUnlockListener onUnlockListener;
    /**
     * Pixels from the track's left edge to the knob's left edge, kept within 0..maxOffset().
     */
    private float knobOffset;
    /**
     * The finger's position inside the knob at touch-down, so the knob follows the finger without
     * jumping.
     */
    private float grabX;
    private boolean dragging;

    public UnlockBar(Context context) {
        super(context);
        init();
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets up the paints and puts the knob back at the start.
     */
    public void init() {
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        knobPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        // The text size uses scaledDensity so the label follows the font scale setting; the stroke
        // width only matters for the arrow lines.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(2 * density);
        knobOffset = 0;
        dragging = false;
        invalidate();
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    private float knobSize() {
        return getHeight();
    }

    /**
     * Travel of the knob: a 300×60 view gives 240 px, and a view narrower than it is tall gives 0.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - knobSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float radius = h / 2f;
        track.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(track, radius, radius, trackPaint);

        // Baseline that puts the text's middle at half height, since ascent is negative and
        // descent positive.
        float textY = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Slide to unlock", getWidth() / 2f + radius / 2f, textY, textPaint);

        float cx = knobOffset + radius;
        canvas.drawCircle(cx, radius, radius * 0.85f, knobPaint);
        // An arrow on the knob points the way to slide.
        textPaint.setColor(Color.DKGRAY);
        canvas.drawLine(cx - radius * 0.2f, radius * 0.65f, cx + radius * 0.15f, radius, textPaint);
        canvas.drawLine(cx + radius * 0.15f, radius, cx - radius * 0.2f, radius * 1.35f, textPaint);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a drag.
                if (event.getX() >= knobOffset && event.getX() <= knobOffset + knobSize()) {
                    dragging = true;
                    grabX = event.getX() - knobOffset;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example with grabX 20 and maxOffset 240: a finger at x 150 gives offset 130,
                    // and at x 400 it stops at 240.
                    knobOffset = Math.max(0, Math.min(maxOffset(), event.getX() - grabX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                // With travel 240 the knob must be at 216 or more. A cancel never unlocks, and the
                // maxOffset() > 0 test keeps a zero-travel bar from unlocking on every release,
                // since 0 >= 0.
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                        && maxOffset() > 0 && knobOffset >= maxOffset() * UNLOCK_FRACTION;
                dragging = false;
                // The knob returns to the start before the listener runs, even on unlock.
                knobOffset = 0;
                invalidate();
                if (unlocked && onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only during a drag.
                return dragging;
        }
    }
}
