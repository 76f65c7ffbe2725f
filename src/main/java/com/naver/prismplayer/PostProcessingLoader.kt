/*
 * Loads post-processing sources by their hint: only "hint.dva.meta" gets an implementation built
 * from the source data, and other sources return an error.
 */
package com.naver.prismplayer

import io.reactivex.Single

open class PostProcessingLoader: MediaLoader {
    override fun load(source: MediaSource, param: MediaLoader.LoadParam): Single<LoadResult> {
        if (source !is PostProcessingSource) return MediaLoader.error("Source isn't PostProcessingSource")
        return when (source.hint) {
            "hint.dva.meta" -> PostProcessingLoaderImpl(source.data).load(source, param)
            else -> MediaLoader.notSupported()
        }
    }
}
