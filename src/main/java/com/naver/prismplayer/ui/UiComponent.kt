package com.naver.prismplayer.ui

/**
 * A view that shows part of the player's UI state: bind starts following a UiContext, unbind stops.
 */
interface UiComponent {
    /**
     * Each bind is to be matched by an unbind with the same UiContext.
     */
    fun bind(uiContext: UiContext)
    fun unbind(uiContext: UiContext)
}
