package com.naver.prismplayer.ui.overlay

import android.graphics.Rect
import android.os.Bundle
import android.view.View

object BundleExtras {
    const val TARGET_VIEW_RECT = "com.naver.prismplayer.ui.overlay.TARGET_VIEW_RECT"

    /**
     * Puts the on-screen rect of targetView into bundle, so the floating player can start from it.
     */
    fun withTargetView(bundle: Bundle, targetView: View?): Bundle {
        // A null view leaves the bundle as it was.
        if (targetView != null) {
            val location = IntArray(2)
            // Screen coordinates, so the rect holds for a window outside this one.
            targetView.getLocationOnScreen(location)
            // E.g. a 300x200 view at (40, 100) gives left 40, top 100, right 340, bottom 300.
            bundle.putParcelable(
                TARGET_VIEW_RECT,
                Rect(location[0], location[1], location[0] + targetView.width, location[1] + targetView.height)
            )
        }
        return bundle
    }
}
