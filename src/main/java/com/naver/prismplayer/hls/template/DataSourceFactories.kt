package com.naver.prismplayer.hls.template

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

/**
 * One factory serves both local and remote media; only the http part comes from
 * createHttpDataSourceFactory.
 */
object DataSourceFactories {
    /**
     * Local files, assets and content URIs are read directly; http(s) goes through
     * [createHttpDataSourceFactory].
     */
    fun create(context: Context): DataSource.Factory =
        DefaultDataSource.Factory(context, createHttpDataSourceFactory())
}
