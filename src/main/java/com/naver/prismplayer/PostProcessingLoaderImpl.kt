package com.naver.prismplayer

import io.reactivex.Single

/**
 * Loader of post-processed media: the media was loaded beforehand and is handed out as it is.
 */
class PostProcessingLoaderImpl(private val data: LoadResult) : MediaLoader {
    /**
     * source and param are ignored, so every load yields the same data.
     */
    override fun load(source: MediaSource, param: MediaLoader.LoadParam): Single<LoadResult> = data.toSingle()
}
