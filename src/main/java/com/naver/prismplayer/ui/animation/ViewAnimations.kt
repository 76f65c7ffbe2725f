package com.naver.prismplayer.ui.animation

import android.view.View

/**
 * Fades the view in (VISIBLE) or out (GONE, INVISIBLE) over duration ms; 0 changes it at once.
 */
fun View.animateVisibility(visibility: Int, duration: Long) {
    // Cancels a running fade first; a cancelled fade skips its end action, so it can't hide the
    // view later.
    animate().cancel()
    if (duration <= 0L) {
        alpha = 1F
        this.visibility = visibility
        return
    }
    if (visibility == View.VISIBLE) {
        if (this.visibility != View.VISIBLE) {
            // Starts from transparent only when the view was hidden; a visible view fades up from
            // its current alpha.
            alpha = 0F
            this.visibility = View.VISIBLE
        }
        animate().alpha(1F).setDuration(duration)
    } else {
        animate().alpha(0F).setDuration(duration).withEndAction {
            // Alpha goes back to 1 after hiding, so a later instant show isn't invisible.
            this.visibility = visibility
            alpha = 1F
        }
    }
}
