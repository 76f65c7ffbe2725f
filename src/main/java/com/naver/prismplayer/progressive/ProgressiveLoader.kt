package com.naver.prismplayer.progressive

import android.content.Context
import android.net.Uri
import com.naver.prismplayer.disposables.Cancelable
import com.naver.prismplayer.disposables.DisposableCancelable
import com.naver.prismplayer.focus.PrismPlayer
import com.naver.prismplayer.hls.template.DataSourceFactories
import com.naver.prismplayer.focus.track.TrackBundle
import com.naver.prismplayer.scheduler.Schedulers
import java.util.concurrent.TimeUnit
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import io.reactivex.Single

/**
 * [MediaSourceHolder]를 관리함으로써 progressive 컨텐츠의 [TrackBundle] 로드 작업(prepare)을 수행합니다.
 */
internal class ProgressiveLoader(
    context: Context = PrismPlayer.configuration.application.applicationContext,
    private val timeoutMs: Long = DEFAULT_TIMEOUT_MS
) {

    companion object {
        /**
         * MediaSource를 prepare하는데 걸리는 기본 timeout 시간(밀리초)
         */
        internal const val DEFAULT_TIMEOUT_MS: Long = 15000
    }

    /**
     * Created lazily so the context is only used once the first load runs.
     */
    private val dataSourceFactory: DataSource.Factory by lazy { DataSourceFactories.create(context) }
    private var holder: MediaSourceHolder? = null

    /**
     * 주어진 [uri]를 이용해서 [TrackBundle]을 비동기적으로 로드합니다.
     *
     * 로드에 실패한 경우 (timeout인 경우 포함) [callback]의 `throwable`에 그 원인이 전달됩니다.
     *
     * @param uri [TrackBundle]을 로드할 URI 지정
     * @param callback 로드 한 bundle 또는 로드에 실패한 원인을 처리할 callback 지정
     * @return 비동기 로드 작업을 취소할 수 있는 handle 반환
     */
    fun loadTrackBundle(uri: Uri, callback: (TrackBundle?, Throwable?) -> Unit): Cancelable {
        // The timeout covers the whole prepare; on expiry the error path delivers a timeout error
        // to the callback.
        return prepareMediaSourceHolder(uri)
            .subscribeOn(Schedulers.subscribeScheduler())
            .timeout(timeoutMs, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.observeScheduler())
            .doOnDispose { scheduleHolderRelease() }
            .subscribe({ trackBundle ->
                scheduleHolderRelease()
                callback(trackBundle, null)
            }, { error ->
                scheduleHolderRelease()
                callback(null, error)
            })
            .let { DisposableCancelable(it) }
    }

    private fun prepareMediaSourceHolder(uri: Uri): Single<TrackBundle> {
        return Single.create { emitter ->
            if (emitter.isDisposed) return@create

            // Only one holder exists at a time, so any earlier prepare is released before a new
            // one starts.
            releaseHolder()

            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            // The allocator uses 65536-byte segments.
            val allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)
            val callback = EmitterCallback(emitter)

            holder = MediaSourceHolder(mediaSource, allocator, callback).also { it.prepare() }
        }
    }

    private fun scheduleHolderRelease() {
        // Release runs on the scheduler rather than inside the emitting callback of the source it
        // frees.
        Schedulers.schedule { releaseHolder() }
    }

    private fun releaseHolder() {
        holder?.release()
        holder = null
    }

}
