package com.naver.prismplayer

import io.reactivex.Single

/**
 * A loaded media: its metadata and stream, and for a multi-part media its parts ([children]) with
 * the start time in ms of each ([timeline]).
 */
class LoadResult(
    val meta: Meta,
    val stream: Stream = Stream(),
    val duration: Long = 0L,
    val children: List<LoadResult>? = null,
    val timeline: List<Long>? = null
) {
    class Meta(
        val id: String,
        val title: String? = null,
        val spriteSheet: SpriteSheet? = null
    )

    /**
     * By default a stream has no live thumbnails.
     */
    class Stream(
        val liveThumbnails: List<LiveThumbnail> = emptyList()
    )

    /**
     * An already completed Single that emits this same instance.
     */
    fun toSingle(): Single<LoadResult> = Single.just(this)
}
