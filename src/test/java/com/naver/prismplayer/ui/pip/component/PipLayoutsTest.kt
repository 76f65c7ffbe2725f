/*
 * Binds three PiP layouts to one UiContext and checks that their visibility follows the video
 * size, the stream type and the overlay flag. It also checks that a ControlHider hides the bottom
 * overlay.
 */
package com.naver.prismplayer.ui.pip.component

import android.view.View
import com.naver.prismplayer.ui.PlaybackTheme
import com.naver.prismplayer.ui.UiContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PipLayoutsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pipLayoutsFollowTheUiContext() {
        // Animations are off, and each visibility is read straight after the value change.
        val ui = UiContext().apply { animationEnabled = false }
        val portraitHide = PortraitVideoHideLayout(context).apply { bind(ui) }
        val bottom = PipBottomOverlayLayout(context).apply { bind(ui) }
        // It starts hidden, so any showing can only come from overlayVisible.
        val standAlone = StandAloneLayout(context).apply { visibility = View.GONE; bind(ui) }

        // A landscape size keeps the portrait-hide layout visible, and a portrait size hides it.
        ui.videoSize.value = 1280 to 720
        assertEquals(View.VISIBLE, portraitHide.visibility)
        ui.videoSize.value = 720 to 1280
        assertEquals(View.GONE, portraitHide.visibility)

        // An AD stream hides the bottom overlay, and CONTENT shows it.
        ui.streamType.value = PlaybackTheme.AD
        assertEquals(View.GONE, bottom.visibility)
        ui.streamType.value = PlaybackTheme.CONTENT
        assertEquals(View.VISIBLE, bottom.visibility)
        // Just creating the hider hides the overlay again.
        ControlHider(bottom)
        assertEquals(View.GONE, bottom.visibility)

        ui.overlayVisible.value = true
        assertEquals(View.VISIBLE, standAlone.visibility)
        ui.overlayVisible.value = false
        assertEquals(View.GONE, standAlone.visibility)
    }
}
