/*
 * A video cover that also follows the UI fade offset, in addition to the base cover's image and
 * visibility updates.
 */
package com.naver.prismplayer.ui.component

import android.content.Context
import android.util.AttributeSet
import com.naver.prismplayer.disposables.observe
import com.naver.prismplayer.ui.UiContext

class FadingCoverView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : VideoCoverView(context, attrs, defStyle) {
    override fun bind(ui: UiContext) {
        super.bind(ui)
        ui.fadeOffset.observe {
            alpha = it
            // At zero offset the view stops being clickable.
            isClickable = it != 0F
        }
    }
}
