package com.naver.prismplayer

import io.reactivex.Single

/**
 * Turns a [MediaSource] into a playable [LoadResult], asynchronously.
 */
interface MediaLoader {
    /**
     * Failures are delivered through the returned Single, not thrown.
     */
    fun load(source: MediaSource, param: LoadParam): Single<LoadResult>

    /**
     * Options of one load request.
     */
    class LoadParam

    companion object {
        /**
         * The answer of a loader that does not handle the source it was given.
         */
        @JvmStatic
        fun notSupported(): Single<LoadResult> =
            Single.error(UnsupportedOperationException("Source is not supported"))

        /**
         * For sources a loader handles but finds invalid; the error is an IllegalArgumentException
         * carrying message.
         */
        @JvmStatic
        fun error(message: String): Single<LoadResult> = Single.error(IllegalArgumentException(message))
    }
}
