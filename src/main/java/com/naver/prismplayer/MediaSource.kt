package com.naver.prismplayer

/**
 * Describes what to play; a [MediaLoader] turns it into a [LoadResult].
 *
 * @param id      identifier of the media
 * @param url     address of the media, when known up front
 * @param payload loader-specific data (a live play info, an already loaded media ...)
 * @param context caller data carried along with the source
 */
open class MediaSource(
    val id: String,
    val url: String? = null,
    val payload: Any? = null,
    val context: Any? = null,
    val title: String? = null,
    val description: String? = null,
    val coverUrl: String? = null,
    val extras: Any? = null
)
