package com.naver.prismplayer.ads

/**
 * An event of the playback, with its extra values by key.
 */
class PlaybackEvent(val extras: Map<String, Any?> = emptyMap())
