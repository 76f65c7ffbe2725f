package com.sybetia.byapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinner over the main tab while a page loads; ByappsWebView shows and hides it. */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The spinner only shows activity, never an amount.
        setIndeterminate(true);
    }
}
