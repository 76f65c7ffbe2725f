package com.naver.prismplayer

/**
 * A part of a media's timeline that starts at [startMs].
 */
data class Clip(val startMs: Long)
