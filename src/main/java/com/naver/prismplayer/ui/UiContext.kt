package com.naver.prismplayer.ui

import android.graphics.drawable.Drawable
import android.net.Uri
import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.live.LiveStatus
import java.lang.ref.WeakReference

/**
 * The UI state of one player view; UiComponents bind to it and follow its properties.
 */
class UiContext {
    val playerState = UiProperty.create(Player.State.IDLE)
    val streamType = UiProperty.create(PlaybackTheme.CONTENT)
    val overlayVisible = UiProperty.create(false)
    /** Opacity of fading views, 0 to 1. */
    val fadeOffset = UiProperty.create(1F)
    /** Width and height of the video. */
    val videoSize = UiProperty.create(0 to 0)
    /** Cover image of the media; Uri.EMPTY when it has none. */
    val coverUri: UiProperty<Uri> = UiProperty.create(Uri.EMPTY)
    /**
     * Holds the drawable weakly, so this context doesn't keep it alive; the default refers to
     * nothing.
     */
    val coverDrawable = UiProperty.create(WeakReference<Drawable>(null))
    val liveStatusModel = UiProperty.create(LiveStatusModel())
    val nextVideoState = UiProperty.create(NextVideoState.NONE)
    val nextCoverInfo = UiProperty.create(NextCoverInfo())
    val isNextCoverDisabled = UiProperty.create(false)
    /**
     * animationEnabled and animationDuration are plain fields, not UiProperties, so changing them
     * tells no component.
     */
    var animationEnabled = true
    /** ms */
    var animationDuration = 200L
    /**
     * The player this view shows; null while none is set.
     */
    var player: Player? = null
}

/**
 * The broadcast state of a live and the cover to show for it.
 */
data class LiveStatusModel(val liveStatus: LiveStatus? = null, val coverImageUrl: Uri? = null)

/**
 * The cover of the video that plays next.
 */
data class NextCoverInfo(val imageUri: Uri? = null)

enum class NextVideoState {
    NONE,
    NEXT_VIDEO
}
