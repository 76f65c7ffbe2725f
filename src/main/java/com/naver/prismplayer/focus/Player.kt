/*
 * The player contract with its playback states; the companion returns the PlayerFactory object and
 * PrismPlayer's shared configuration.
 */
package com.naver.prismplayer.focus

import com.naver.prismplayer.PlayerFactory

/**
 * A media player instance; the companion gives the library-wide factory and configuration.
 */
interface Player {
    enum class State {
        IDLE,
        LOADING,
        BUFFERING,
        PLAYING,
        PAUSED,
        FINISHED,
        ERROR
    }

    val isPlayingAd: Boolean

    fun setOption(key: String, value: Any?)

    fun release()

    companion object {
        @JvmStatic
        fun factory(): PlayerFactory = PlayerFactory

        @JvmStatic
        fun config(): PrismPlayer.Configuration = PrismPlayer.configuration

        // Returns the same configuration object as config().
        @JvmStatic
        fun instance(): PrismPlayer.Configuration = PrismPlayer.configuration
    }
}
