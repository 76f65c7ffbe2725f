/*
 * A FrameLayout whose visibility follows the video size from UiContext, so its children appear
 * only for video wider than tall.
 */
package com.naver.prismplayer.ui.pip.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.naver.prismplayer.disposables.observe
import com.naver.prismplayer.ui.UiComponent
import com.naver.prismplayer.ui.UiContext

open class PortraitVideoHideLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), UiComponent {
    /**
     * size.first is compared as width against size.second as height: 1920x1080 gives VISIBLE,
     * while 1080x1920 or a square 720x720 gives GONE.
     */
    override fun bind(uiContext: UiContext) {
        // 가로가 세로보다 긴 경우에만 보여준다.
        uiContext.videoSize.observe { size ->
            visibility = if (size.first > size.second) View.VISIBLE else View.GONE
        }
    }

    override fun unbind(uiContext: UiContext) {
    }
}
