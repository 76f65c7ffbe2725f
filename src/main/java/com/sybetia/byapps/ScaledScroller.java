/*
 * A Scroller whose startScroll stretches or shrinks each duration by a settable factor, which
 * defaults to 1 and so leaves durations unchanged until setScaleFactor is called.
 */
package com.sybetia.byapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
    /**
     * A factor of 2.0 turns a 250 ms scroll into 500 ms and 0.5 turns it into 125 ms. The int cast
     * truncates fractions.
     */
    private double scaleFactor = 1;

    public ScaledScroller(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public ScaledScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double factor) {
        this.scaleFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Only startScroll is scaled; every other Scroller method keeps its normal timing.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
