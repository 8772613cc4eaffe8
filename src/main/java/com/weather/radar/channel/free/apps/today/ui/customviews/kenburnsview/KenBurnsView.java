/*
 * ImageView that fills its bounds with CENTER_CROP. On every attach to a window it resets its
 * scale to 1 and animates it to ZOOM_SCALE over ZOOM_DURATION_MS. Detaching cancels the animation,
 * leaving whatever scale it had reached.
 */
package com.weather.radar.channel.free.apps.today.ui.customviews.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background image with a slow zoom: while attached, the picture grows by a tenth over 20 s.
 */
public class KenBurnsView extends ImageView {

    private static final long ZOOM_DURATION_MS = 20000;
    private static final float ZOOM_SCALE = 1.1f;

    public KenBurnsView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without the reset, a re-attached view would start from its old scale and have little or
        // nothing left to animate.
        setScaleX(1f);
        setScaleY(1f);
        animate().scaleX(ZOOM_SCALE).scaleY(ZOOM_SCALE).setDuration(ZOOM_DURATION_MS).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animate().cancel();
        super.onDetachedFromWindow();
    }
}
