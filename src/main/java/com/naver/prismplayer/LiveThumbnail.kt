package com.naver.prismplayer

import android.net.Uri

/**
 * A live thumbnail source: images of [resolution] taken from the stream, addressed by a URL template
 * whose "{time}" is the stream time in seconds.
 */
data class LiveThumbnail(
    val resolution: Int,
    val urlTemplate: String
) {
    /**
     * Null for a blank template. Every "{time}" is replaced, so ".../{time}.jpg" with 90 gives
     * ".../90.jpg".
     */
    fun toUri(timeSeconds: Int): Uri? =
        urlTemplate.takeIf { it.isNotBlank() }?.let { Uri.parse(it.replace("{time}", timeSeconds.toString())) }
}
