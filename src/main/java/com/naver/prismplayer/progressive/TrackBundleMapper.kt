package com.naver.prismplayer.progressive

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.focus.track.TrackBundle

/**
 * Sorts the formats of a prepared period into video, audio and text tracks by their sample MIME
 * type; formats of any other type are left out.
 */
internal object TrackBundleMapper {
    fun createTrackBundle(trackGroups: TrackGroupArray): TrackBundle {
        // Formats of all groups, flattened in group order, so one list feeds the three filters.
        val formats = (0 until trackGroups.length).flatMap { index ->
            val group = trackGroups.get(index)
            (0 until group.length).map { group.getFormat(it) }
        }
        // getTrackType gives TRACK_TYPE_UNKNOWN for a null or unknown MIME type, so such formats
        // land in no list.
        fun ofType(type: Int): List<Format> = formats.filter { MimeTypes.getTrackType(it.sampleMimeType) == type }
        return TrackBundle(ofType(C.TRACK_TYPE_VIDEO), ofType(C.TRACK_TYPE_AUDIO), ofType(C.TRACK_TYPE_TEXT))
    }
}
