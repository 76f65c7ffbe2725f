package com.naver.prismplayer

/**
 * Analytics parameters of an AudioCloud item.
 */
data class AudioAnalyticsParams(
    val audioId: String = ""
)
