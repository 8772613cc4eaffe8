/*
 * Draws a centred row of page dots whose size comes from radius alone: each dot is two radii wide
 * and neighbouring dots are three radii apart. setViewPager registers this view as the pager's
 * page-change listener and copies its current item, and after that only onPageSelected changes
 * currentPage. onMeasure and onDraw ask the pager's adapter for the page count on every call. With
 * no pager or no adapter, the view measures to padding, stroke and one dot's height, and draws
 * nothing.
 */
package com.weather.radar.channel.free.apps.today.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per ViewPager page: each page gets an outlined circle and the current page a
 * filled one.
 */
public class CirclePageIndicatorLockScreen extends View implements ViewPager.OnPageChangeListener {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 3 dp by default; it also sets the gap between dots, which is three
     * radii.
     */
    private float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels: at density 2 the radius is 6 px and the outline is 2 px wide.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    /** Follows the pager's page changes from now on; the pager should already have its adapter. */
    public void setViewPager(ViewPager viewPager) {
        // Unhooks from a previous pager so its page changes stop moving the dot.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float spacing = radius * 3;
        // Example: 4 pages at radius 6 give 4·12 + 3·18 = 102 px of dots. The stroke width is
        // added because each outline reaches half a stroke past the radius at both ends.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + (count > 0 ? count * 2 * radius + (count - 1) * spacing : 0) + strokePaint.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;
        float spacing = radius * 3;
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        // Centres the row in the content area. Dot i then sits at left + radius + i·(2·radius +
        // spacing), so with radius 6 the first two centres are left+6 and left+30.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + spacing);
            // The fill goes first so the outline drawn next stays visible around the current dot.
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }

    /**
     * Scroll progress is ignored, so the filled dot jumps only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
