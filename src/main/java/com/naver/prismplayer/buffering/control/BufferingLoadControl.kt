/*
 * Wraps another LoadControl so callers can override its buffering thresholds at runtime, and
 * forwards every other call to the wrapped instance. setBufferDurationsMs stores four limits in
 * microseconds, and reset clears them so the delegate decides again. Each decision uses the custom
 * limits only when its pair is fully set. The loading decision is kept in isBuffering between
 * calls, and onPrepared clears it.
 */
package com.naver.prismplayer.buffering.control

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.util.Util

class BufferingLoadControl(private val loadControl: LoadControl) : LoadControl {
    /**
     * Last loading decision, returned again while the buffer sits between the min and max limits.
     */
    private var isBuffering: Boolean = false
    /**
     * C.TIME_UNSET in any of these fields means that threshold is not overridden.
     */
    private var minBufferUs = C.TIME_UNSET
    private var maxBufferUs = C.TIME_UNSET
    private var bufferForPlaybackUs = C.TIME_UNSET
    private var bufferForPlaybackAfterRebufferUs = C.TIME_UNSET

    /**
     * Calls setBufferDurationsMs with all defaults, so every limit becomes C.TIME_UNSET and both
     * decisions go back to the wrapped control.
     */
    fun reset() {
        setBufferDurationsMs()
    }

    override fun onPrepared() {
        isBuffering = false
        loadControl.onPrepared()
    }

    override fun onTracksSelected(renderers: Array<Renderer>, trackGroups: TrackGroupArray, trackSelections: Array<ExoTrackSelection>) {
        loadControl.onTracksSelected(renderers, trackGroups, trackSelections)
    }

    // Custom start thresholds apply only when both are set; a non-positive threshold starts playback at once.
    override fun shouldStartPlayback(bufferedDurationUs: Long, playbackSpeed: Float, rebuffering: Boolean, targetLiveOffsetUs: Long): Boolean {
        return if (bufferForPlaybackUs != C.TIME_UNSET && bufferForPlaybackAfterRebufferUs != C.TIME_UNSET) {
            val targetBufferUs = if (rebuffering) bufferForPlaybackAfterRebufferUs else bufferForPlaybackUs
            // E.g. with bufferForPlaybackUs 2,500,000, not rebuffering and 2,000,000 buffered,
            // this returns false.
            targetBufferUs <= 0 || bufferedDurationUs >= targetBufferUs
        } else {
            loadControl.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs)
        }
    }

    // With both limits set, loading starts below the minimum and stops at the maximum; in between the last state is kept.
    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        // The wrapped control is queried on every call, even when its answer is then ignored.
        val isLoading = loadControl.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed)
        when {
            minBufferUs != C.TIME_UNSET && maxBufferUs != C.TIME_UNSET -> {
                when {
                    // E.g. with min 15 s and max 30 s, loading turns on at 10 s buffered and off
                    // at 30 s, and at 20 s the earlier choice stays.
                    bufferedDurationUs < minBufferUs -> {
                        isBuffering = true
                    }
                    maxBufferUs <= bufferedDurationUs -> {
                        isBuffering = false
                    }
                }
            }
            else -> {
                // If only one of the two limits is set, the wrapped control's answer is used.
                isBuffering = isLoading
            }
        }

        return isBuffering
    }

    fun setBufferDurationsMs(
        minBufferMs: Long = C.TIME_UNSET,
        maxBufferMs: Long = C.TIME_UNSET,
        bufferForPlaybackMs: Long = C.TIME_UNSET,
        bufferForPlaybackAfterRebufferMs: Long = C.TIME_UNSET
    ) {
        // Util.msToUs keeps C.TIME_UNSET as is and multiplies other values by 1000, so 2000 ms
        // becomes 2,000,000 us.
        minBufferUs = Util.msToUs(minBufferMs)
        maxBufferUs = Util.msToUs(maxBufferMs)
        this.bufferForPlaybackUs = Util.msToUs(bufferForPlaybackMs)
        this.bufferForPlaybackAfterRebufferUs = Util.msToUs(bufferForPlaybackAfterRebufferMs)
    }

    override fun onStopped() {
        loadControl.onStopped()
    }

    override fun onReleased() {
        loadControl.onReleased()
    }

    override fun getAllocator(): Allocator {
        return loadControl.allocator
    }

    override fun getBackBufferDurationUs(): Long {
        return loadControl.backBufferDurationUs
    }

    override fun retainBackBufferFromKeyframe(): Boolean {
        return loadControl.retainBackBufferFromKeyframe()
    }
}
