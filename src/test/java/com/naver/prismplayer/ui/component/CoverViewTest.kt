/*
 * Binds cover views to a UiContext and checks their visibility, alpha and cover image against its
 * properties. A last test checks the reset that ResetFrameAction issues.
 */
package com.naver.prismplayer.ui.component

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.ui.LiveStatusModel
import com.naver.prismplayer.ui.NextCoverInfo
import com.naver.prismplayer.ui.NextVideoState
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.frame.CoverResetMode
import com.naver.prismplayer.ui.frame.FrameController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoverViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun coverShowsForEachPlayerState() {
        val loaded = mutableListOf<Uri?>()
        // Records the requested URI instead of loading an image, so the test can see which cover
        // was asked for.
        val cover = object : VideoCoverView(context) {
            override fun loadCoverImage(imageView: ImageView, uri: Uri?) {
                loaded += uri
            }
        }
        val ui = UiContext()
        cover.bind(ui)
        // Of these states, only ERROR and FINISHED show the cover.
        val expected = mapOf(
                Player.State.PLAYING to View.GONE, Player.State.ERROR to View.VISIBLE,
                Player.State.BUFFERING to View.GONE, Player.State.FINISHED to View.VISIBLE,
                Player.State.PAUSED to View.GONE, Player.State.LOADING to View.GONE)
        // Each state is applied in map order and checked at once, with the state name as the
        // failure message.
        expected.forEach { (state, visibility) ->
            ui.playerState.value = state
            assertEquals(state.name, visibility, cover.visibility)
        }
        ui.playerState.value = Player.State.PLAYING
        // A BOOKED live status shows the cover even while playing.
        ui.liveStatusModel.value = LiveStatusModel(LiveStatus.BOOKED)
        assertEquals(View.VISIBLE, cover.visibility)

        // a finished video shows the next video's cover
        val next = Uri.parse("https://c/next.jpg")
        // The steps go FINISHED, then a next cover, then NEXT_VIDEO. After the last step the next
        // cover's URI must be the latest one loaded.
        ui.playerState.value = Player.State.FINISHED
        ui.nextCoverInfo.value = NextCoverInfo(next)
        ui.nextVideoState.value = NextVideoState.NEXT_VIDEO
        assertEquals(next, loaded.last())
    }

    @Test
    fun fadingCoverFollowsFadeOffset() {
        val cover = FadingCoverView(context)
        val ui = UiContext()
        cover.bind(ui)
        // A fade offset of 0 gives a fully transparent cover that takes no clicks.
        ui.fadeOffset.value = 0F
        assertEquals(0F, cover.alpha)
        assertFalse(cover.isClickable)
    }

    @Test
    fun resetFrameActionResetsWithoutCover() {
        val calls = mutableListOf<Pair<Boolean, CoverResetMode>>()
        // Merely constructing the action is expected to call reset once, with resetPlayer false
        // and CoverResetMode.NONE.
        ResetFrameAction(object : FrameController {
            override fun reset(resetPlayer: Boolean, coverResetMode: CoverResetMode) {
                calls += resetPlayer to coverResetMode
            }
        })
        assertEquals(listOf(false to CoverResetMode.NONE), calls)
    }
}
