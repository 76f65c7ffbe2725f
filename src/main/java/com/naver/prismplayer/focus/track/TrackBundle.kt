package com.naver.prismplayer.focus.track

import com.google.android.exoplayer2.Format

/**
 * The video, audio and text tracks found in one media item.
 */
data class TrackBundle(
    val videoTracks: List<Format> = emptyList(),
    val audioTracks: List<Format> = emptyList(),
    val textTracks: List<Format> = emptyList()
) {
    /**
     * True only when none of the three lists holds a track.
     */
    fun isEmpty(): Boolean = videoTracks.isEmpty() && audioTracks.isEmpty() && textTracks.isEmpty()
}
