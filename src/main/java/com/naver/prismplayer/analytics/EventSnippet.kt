package com.naver.prismplayer.analytics

import com.naver.prismplayer.focus.Player

/**
 * The player's state when an analytics event happened (times in ms).
 */
data class EventSnippet(
    val duration: Long = 0L,
    val realDuration: Long = 0L,
    val position: Long = 0L,
    val state: Player.State = Player.State.IDLE
) {
    /**
     * True for the snippet of a player that has nothing loaded.
     */
    fun isEmpty(): Boolean = this == EMPTY
}

/**
 * isEmpty uses data class equality, so any snippet with all default values counts as empty, not
 * only this instance.
 */
private val EMPTY = EventSnippet()
