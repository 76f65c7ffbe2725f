package com.sybetia.byapps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** The main pager (landing page and web tab). Swiping can be turned off; paging is slowed down. */
public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager keeps its scroller private: a ScaledScroller doubles the paging time.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            ScaledScroller scroller = new ScaledScroller(context, new DecelerateInterpolator());
            scroller.setScaleFactor(2);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Without the field, the pager keeps its own scroller and pages at normal speed.
            Log.d("*>CustomViewPager", "default scroller: " + e.getMessage());
        }
    }

    /**
     * A null Boolean throws here when it is unboxed.
     */
    public void setSwipeEnabled(Boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the pager neither takes touches from its children nor scrolls on a
        // drag. setCurrentItem still changes the page.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
