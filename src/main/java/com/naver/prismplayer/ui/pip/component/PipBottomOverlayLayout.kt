/*
 * A BottomOverlayLayout that also hides itself while the stream type is an ad, after the base
 * class has run its own binding.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.naver.prismplayer.disposables.observe
import com.naver.prismplayer.ui.PlaybackTheme
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.viewgroup.BottomOverlayLayout

open class PipBottomOverlayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomOverlayLayout(context, attrs, defStyleAttr) {

    override fun bind(uiContext: UiContext) {
        super.bind(uiContext)
        // Compares by identity with PlaybackTheme.AD: AD gives GONE, so the layout takes no space,
        // and any other value sets VISIBLE again.
        uiContext.streamType.observe { streamType ->
            this@PipBottomOverlayLayout.visibility =
                if (streamType === PlaybackTheme.AD) View.GONE else View.VISIBLE
        }
    }
}
