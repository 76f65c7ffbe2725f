package com.sybetia.byapps;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A full-screen, touch-transparent overlay. Under SOFT_INPUT_ADJUST_RESIZE the window shrinks when
 * the soft keyboard opens, so a drop of its height by more than a fifth means shown, and a rise
 * back means hidden. A width change (rotation) is not a keyboard change.
 */
public class KeyboardAwareLayout extends FrameLayout {

    public interface OnKeyboardShownListener {
        void onKeyboardShown();
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }

    private OnKeyboardShownListener shownListener;
    private OnKeyboardHiddenListener hiddenListener;
    private boolean keyboardUp = false;

    public KeyboardAwareLayout(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnKeyboardShownListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenKeyboard(OnKeyboardHiddenListener listener) {
        hiddenListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and any width change are not treated as keyboard
        // changes.
        if (oldh == 0 || w != oldw) return;
        // The threshold uses integer arithmetic: an old height of 1000 means a new height below
        // 800 counts as shown. keyboardUp stops a second shrink from firing again.
        if (!keyboardUp && h < oldh * 4 / 5) {
            keyboardUp = true;
            if (shownListener != null) shownListener.onKeyboardShown();
        } else if (keyboardUp && h > oldh) {
            keyboardUp = false;
            if (hiddenListener != null) hiddenListener.onKeyboardHidden();
        }
    }
}
