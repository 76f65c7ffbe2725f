/*
 * Builds an HTTP data source factory: ForwardingHttpDataSource.Factory wrapping a
 * DefaultHttpDataSource.Factory configured with the user agent, listener and timeouts. Redirects
 * between http and https are followed.
 */
package com.naver.prismplayer.hls.template

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.naver.prismplayer.focus.Player

/**
 * The default user agent is read from the player config on each call that omits it.
 */
internal fun createHttpDataSourceFactory(
    userAgent: String = Player.config().userAgent(),
    transferListener: TransferListener? = null,
    connectTimeoutMs: Int = DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
    readTimeoutMs: Int = DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS
): HttpDataSource.Factory = ForwardingHttpDataSource.Factory(
    DefaultHttpDataSource.Factory()
        .setUserAgent(userAgent)
        .setTransferListener(transferListener)
        .setConnectTimeoutMs(connectTimeoutMs)
        .setReadTimeoutMs(readTimeoutMs)
        .setAllowCrossProtocolRedirects(true)
)
