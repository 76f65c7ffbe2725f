/*
 * A frame layout that shows or hides the overlay controls without animation. Binding to a UI
 * context does nothing, so it follows no UI state.
 */
package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.naver.prismplayer.ui.UiComponent
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.controller.AnimationType
import com.naver.prismplayer.ui.controller.PlayerControls

/**
 * The bottom strip of the player overlay that holds the controls.
 */
open class BottomOverlayLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), UiComponent, PlayerControls {

    override fun bind(uiContext: UiContext) {
    }

    override fun unbind(uiContext: UiContext) {
    }

    override fun setVisible(visible: Boolean, animation: AnimationType) {
        // The animation type is ignored. Hiding uses GONE, so the strip takes no layout space.
        visibility = if (visible) View.VISIBLE else View.GONE
    }
}
