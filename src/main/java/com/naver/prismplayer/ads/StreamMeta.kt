/*
 * Defines the extras key and shortcuts for reading stream metadata from a playback event.
 */
package com.naver.prismplayer.ads

const val NLIVE_CAST_SYSTEM = "ncast.advertisement"

const val EXTRA_STREAM_META_INFO = "EXTRA_STREAM_META_INFO_KEY"

/**
 * Yields null when the extra is missing or of another type, so the getters below yield null too.
 */
inline val PlaybackEvent.streamMetaInfo: StreamMetaInfo?
    get() = extras[EXTRA_STREAM_META_INFO] as? StreamMetaInfo

inline val PlaybackEvent.streamMetaType: StreamMetaType?
    get() = streamMetaInfo?.type

inline val PlaybackEvent.channel: String?
    get() = streamMetaInfo?.channel

inline val PlaybackEvent.currentEvent: String?
    get() = streamMetaInfo?.currentEvent
