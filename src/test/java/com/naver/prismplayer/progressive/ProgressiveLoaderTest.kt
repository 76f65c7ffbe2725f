/*
 * Runs ProgressiveLoader against a local test server and against a socket that never answers, and
 * checks how TrackBundleMapper sorts formats. The load helper sets the player configuration and
 * starts loadTrackBundle. It then pumps Robolectric's main looper until the callback has stored a
 * result or ten wall-clock seconds pass, so work posted back from loader threads gets to run.
 */
package com.naver.prismplayer.progressive

import android.net.Uri
import android.os.Looper
import app.cache.TestHttpServer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.focus.PrismPlayer
import com.naver.prismplayer.focus.track.TrackBundle
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgressiveLoaderTest {

    private fun load(url: String, timeoutMs: Long = 5000): Pair<TrackBundle?, Throwable?> {
        PrismPlayer.configuration = PrismPlayer.Configuration(RuntimeEnvironment.getApplication())
        // The AtomicReference makes the pair stored by the callback visible to this polling
        // thread.
        val result = AtomicReference<Pair<TrackBundle?, Throwable?>>()
        ProgressiveLoader(timeoutMs = timeoutMs).loadTrackBundle(Uri.parse(url)) { bundle, error -> result.set(bundle to error) }
        val deadline = System.currentTimeMillis() + 10_000
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Throws a NullPointerException if no callback arrived before the deadline.
        return result.get()!!
    }

    @Test
    fun wavFileGivesItsAudioTrackFromOnePreparedPeriod() {
        TestHttpServer(mapOf("/a.wav" to TestHttpServer.wav())).use { server ->
            val (bundle, error) = load(server.url("/a.wav"))
            assertNull(error)
            assertEquals(listOf(MimeTypes.AUDIO_RAW), bundle!!.audioTracks.map { it.sampleMimeType })
            // Waits so that any late second request would have reached the server before the
            // request list is checked.
            Thread.sleep(300)
            // A second period made on the refreshed timeline would have opened the file again.
            assertEquals(listOf("/a.wav"), server.requests)
        }
    }

    @Test
    fun missingFileAndSilentServerGiveErrors() {
        // A path the server doesn't have must end in an error.
        TestHttpServer(emptyMap()).use { server ->
            assertTrue(load(server.url("/none.wav")).second != null)
        }
        // Port 0 picks a free port, and the test never accepts on or answers from this socket.
        // With a 300 ms timeout the load is expected to fail with a TimeoutException and no
        // bundle.
        java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { silent ->
            val (bundle, error) = load("http://127.0.0.1:${silent.localPort}/a.wav", timeoutMs = 300)
            assertNull(bundle)
            assertTrue(error is java.util.concurrent.TimeoutException)
        }
    }

    @Test
    fun formatsAreSortedIntoVideoAudioAndTextTracks() {
        fun format(mime: String) = Format.Builder().setSampleMimeType(mime).build()
        val groups = TrackGroupArray(
            TrackGroup(format(MimeTypes.VIDEO_H264), format(MimeTypes.VIDEO_H265)),
            TrackGroup(format(MimeTypes.AUDIO_AAC)),
            TrackGroup(format(MimeTypes.TEXT_VTT)),
            TrackGroup(format(MimeTypes.APPLICATION_ID3))
        )
        // Formats are sorted by MIME type. The two video formats keep their order, and the ID3
        // group lands in none of the three lists.
        val bundle = TrackBundleMapper.createTrackBundle(groups)
        assertEquals(listOf(MimeTypes.VIDEO_H264, MimeTypes.VIDEO_H265), bundle.videoTracks.map { it.sampleMimeType })
        assertEquals(listOf(MimeTypes.AUDIO_AAC), bundle.audioTracks.map { it.sampleMimeType })
        assertEquals(listOf(MimeTypes.TEXT_VTT), bundle.textTracks.map { it.sampleMimeType })
        // A bundle whose only track is ID3 metadata counts as empty.
        assertTrue(TrackBundleMapper.createTrackBundle(TrackGroupArray(TrackGroup(format(MimeTypes.APPLICATION_ID3)))).isEmpty())
    }
}
