package com.naver.prismplayer.advertise.element

/**
 * An ad element shown in the player's UI.
 */
interface UiElement
