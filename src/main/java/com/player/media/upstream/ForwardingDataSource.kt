package com.player.media.upstream

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener

/**
 * A DataSource that hands every call to [upstream]; subclasses override the calls they serve
 * themselves.
 */
open class ForwardingDataSource(private val upstream: DataSource) : DataSource {

    /**
     * Listeners go to upstream, so they see its transfers.
     */
    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun open(dataSpec: DataSpec): Long = upstream.open(dataSpec)

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = upstream.read(buffer, offset, length)

    /**
     * Whatever upstream reports, which is null before it is opened.
     */
    override fun getUri(): Uri? = upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() = upstream.close()

    /**
     * Makes each data source with [createDataSourceInternal] around a new source of
     * [upstreamFactory].
     */
    abstract class Factory(private val upstreamFactory: DataSource.Factory) : DataSource.Factory {

        // A new upstream source on each call, so no two sources made here share one.
        override fun createDataSource(): DataSource =
            createDataSourceInternal(upstreamFactory.createDataSource())

        // createDataSource always passes a non-null source, even though the parameter allows null.
        abstract fun createDataSourceInternal(baseSource: DataSource?): DataSource
    }
}
