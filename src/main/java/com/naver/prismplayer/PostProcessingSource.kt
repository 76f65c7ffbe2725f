package com.naver.prismplayer

/**
 * A media that is already loaded ([data]) and only needs the post-processing named by [hint].
 */
class PostProcessingSource(
    val data: LoadResult,
    val hint: String?
) : MediaSource(data.meta.id, payload = data, title = data.meta.title)
