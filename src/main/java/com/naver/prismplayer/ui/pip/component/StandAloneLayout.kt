/*
 * Shows or hides a ConstraintLayout from the overlay-visible flag and player state in UiContext.
 * Overlay changes animate the visibility, while player state changes set VISIBLE directly.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.disposables.observe
import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.ui.UiComponent
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.animation.animateVisibility

class StandAloneLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), UiComponent {
    override fun bind(uiContext: UiContext) {
        uiContext.overlayVisible.observe { isOverlayVisible ->
            if (isOverlayVisible && uiContext.playerState.value != Player.State.FINISHED) {
                // Uses the animation duration only when animations are enabled and the view is not
                // already visible, so re-showing a visible view passes 0L.
                this@StandAloneLayout.animateVisibility(View.VISIBLE, if (uiContext.animationEnabled && this@StandAloneLayout.visibility != View.VISIBLE) uiContext.animationDuration else 0L)
            } else if (this@StandAloneLayout.visibility == View.VISIBLE) {
                // Reached when the overlay hides or the player is FINISHED; only a VISIBLE view is
                // hidden, so repeated hides do nothing.
                this@StandAloneLayout.animateVisibility(View.GONE, if (uiContext.animationEnabled) uiContext.animationDuration else 0L)
            }
        }
        uiContext.playerState.observe {
            // Does nothing without a player; outside ads, an open overlay restores VISIBLE with no
            // animation.
            uiContext.player?.also { player ->
                if (!player.isPlayingAd && uiContext.overlayVisible.value) {
                    this@StandAloneLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun unbind(uiContext: UiContext) {
    }
}
