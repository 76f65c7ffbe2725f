package com.naver.prismplayer.ui.controller

/**
 * NONE, the only type, means no animation.
 */
enum class AnimationType {
    NONE
}

/**
 * The player's control views, shown or hidden together.
 */
interface PlayerControls {
    fun setVisible(visible: Boolean, animation: AnimationType)
}
