package com.naver.prismplayer.ui.frame

/**
 * How the cover is treated when the frame is reset.
 */
enum class CoverResetMode {
    /**
     * NONE is the only mode.
     */
    NONE
}

/**
 * The video frame of a player view.
 */
interface FrameController {
    /**
     * Both arguments are decided by the caller for each reset.
     */
    fun reset(resetPlayer: Boolean, coverResetMode: CoverResetMode)
}
