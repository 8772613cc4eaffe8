/*
 * With pagingEnabled false, both touch methods return false without calling the superclass. The
 * pager then neither swipes between pages nor takes touches from its children, while
 * setCurrentItem is unaffected.
 */
package com.weather.radar.channel.free.apps.today.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging by swipe can be switched off; pages can still be changed in code.
 */
public class NonSwipeViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
