/*
 * Wraps HTTP data sources so each call passes straight through to the wrapped one. The nested
 * factory applies this wrapping to every source it creates.
 */
package com.naver.prismplayer.hls.template

import com.google.android.exoplayer2.upstream.HttpDataSource

/**
 * An HttpDataSource that hands every call to [upstream].
 */
class ForwardingHttpDataSource(private val upstream: HttpDataSource) : HttpDataSource by upstream {

    class Factory(private val upstream: HttpDataSource.Factory) : HttpDataSource.Factory {
        override fun createDataSource(): HttpDataSource = ForwardingHttpDataSource(upstream.createDataSource())

        /**
         * Returns this factory rather than upstream, so chained calls keep wrapping.
         */
        override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory =
            apply { upstream.setDefaultRequestProperties(defaultRequestProperties) }
    }
}
