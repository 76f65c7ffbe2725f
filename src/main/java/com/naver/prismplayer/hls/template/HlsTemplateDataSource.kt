/*
 * Serves HLS manifest requests from an in-memory byte cache rather than from the network. On open,
 * openTemplate checks whether the URI passes the manifest filter and turns it into a key. It then
 * looks that key up in a cache shared by every source from the same Factory, loads the bytes
 * through HlsManifestLoader on a miss, and wraps them in a ByteArrayDataSource with synthetic
 * headers. While that source is set, read, getUri, getResponseHeaders and close go to it;
 * otherwise they go to upstream. Each open replaces the template source, and close clears it and
 * the headers.
 */
package com.naver.prismplayer.hls.template

import android.net.Uri
import com.google.android.exoplayer2.upstream.ByteArrayDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import com.naver.prismplayer.ManifestResource
import com.naver.prismplayer.disposables.Tracer
import com.naver.prismplayer.log.Logger
import com.player.media.upstream.ForwardingDataSource
import com.player.media.upstream.KeyGenerator
import com.player.media.upstream.UriFilter
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

class HlsTemplateDataSource(
    upstream: DataSource,
    private val keyGenerator: KeyGenerator<Uri, String>,
    private val sharedCache: ConcurrentHashMap<String, ByteArray>,
    private val hlsManifestLoader: HlsManifestLoader,
    private val trace: Boolean = false
) : ForwardingDataSource(upstream) {
    /**
     * Null means the current request goes to upstream.
     */
    private var templateSource: ByteArrayDataSource? = null
    private var headers: Map<String, List<String>>? = null

    private fun openTemplate(uri: Uri?): ByteArrayDataSource? {
        // A null URI or one the manifest filter rejects returns null, so open falls back to
        // upstream.
        if (uri != null && UriFilter.MANIFEST.accept(uri)) {
            val key = keyGenerator.generateKey(uri)
            var data = sharedCache[key]
            // On a miss, two sources can load the same key at once; the last write to the map
            // wins.
            if (data == null) {
                if (trace) {
                    Tracer.current().begin("HLS Template ")
                }
                try {
                    data = hlsManifestLoader.loadManifest(key)
                } finally {
                    if (trace) {
                        Tracer.current().end("HLS Template ")
                    }
                }
                // A null or empty result is not cached, so the next open with this key retries the
                // loader.
                if (data == null || data.isEmpty()) {
                    if (Logger.isLoggable()) {
                        Logger.e(TAG, "Unhandled manifest key: $key")
                    }
                    return null
                }
                sharedCache[key] = data
            }
            // A case-insensitive map lets a lookup such as "content-length" match too. For 1024
            // cached bytes, Content-Length is "1024".
            headers = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply {
                put("Content-Length", mutableListOf(data.size.toString()))
                put("Content-Type", mutableListOf("application/x-mpegURL"))
            }
            return ByteArrayDataSource(data)
        } else {
            return null
        }
    }

    @Throws(IOException::class)
    override fun open(dataSpec: DataSpec): Long {
        templateSource = openTemplate(dataSpec.uri)
        // ByteArrayDataSource.open applies the DataSpec position and length to the cached bytes.
        return templateSource?.open(dataSpec) ?: super.open(dataSpec)
    }

    override fun getResponseHeaders(): Map<String, List<String>> =
        headers ?: super.getResponseHeaders()

    override fun close() {
        headers = null
        val templateSource = templateSource
        // Upstream is only closed when it was the source that was opened.
        if (templateSource != null) {
            this.templateSource = null
            templateSource.close()
        } else {
            super.close()
        }
    }

    override fun getUri(): Uri? {
        val templateSource = templateSource
        return if (templateSource != null) templateSource.uri else super.getUri()
    }

    override fun addTransferListener(transferListener: TransferListener) {
        // Before any open, templateSource is null, so the listener reaches only upstream.
        templateSource?.addTransferListener(transferListener)
        super.addTransferListener(transferListener)
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int) =
        templateSource?.read(buffer, offset, readLength) ?: super.read(buffer, offset, readLength)

    class Factory(
        upstreamFactory: DataSource.Factory,
        manifestResource: ManifestResource,
        private val keyGenerator: KeyGenerator<Uri, String>,
        private val trace: Boolean = false
    ) : ForwardingDataSource.Factory(upstreamFactory) {
        // Loaded manifests are shared by all data sources created by this factory.
        private val sharedCache = ConcurrentHashMap<String, ByteArray>()
        // One loader per factory, shared with the cache across all created sources.
        private val hlsManifestLoader = HlsManifestLoader(manifestResource)

        // baseSource must be non-null; the `!!` throws NullPointerException otherwise.
        override fun createDataSourceInternal(baseSource: DataSource?): DataSource =
            HlsTemplateDataSource(
                baseSource!!,
                keyGenerator,
                sharedCache,
                hlsManifestLoader,
                trace
            )
    }

    companion object {
        private const val TAG = "HlsTemplate"
    }
}
