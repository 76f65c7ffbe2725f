/*
 * Covers three helpers: building and parsing query strings, reading file names, extensions and
 * MIME types from URLs, and TagDisposables, which keeps one subscription per tag.
 */
package com.naver.prismplayer.disposables

import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DisposablesTest {

    @Test
    fun queryIsBuiltEncodedAndParsedBack() {
        val query = buildQuery {
            appendEncoded("q", "a b&c")
            appendNonEmpty("empty", "")
            appendNonNull("none", null)
            appendRaw("n", 1)
        }
        // appendEncoded form-encodes the value, turning the space into + and & into %26. The empty
        // value and the null value are dropped, and the remaining pairs are joined by &.
        assertEquals("q=a+b%26c&n=1", query)
        // parseQuery skips a leading ? and leaves values as they are, still encoded.
        assertEquals(listOf("q" to "a+b%26c", "n" to "1"), parseQuery("?$query"))
        // Each pair splits at its first =, so b keeps x=y as its value, and a key without = is
        // dropped.
        assertEquals(listOf("a" to "1", "b" to "x=y"), parseQuery("a=1&b=x=y&c"))
    }

    @Test
    fun mimeTypeComesFromTheLastPathSegmentOfARealUrl() {
        // Query and fragment are cut off before the last path segment is taken.
        assertEquals("a.m3u8", MimeTypes.getFileName("https://host/v/a.m3u8?t=1#x"))
        assertEquals(MimeTypes.APPLICATION_M3U8, MimeTypes.getMimeTypeFromUrl("https://host/v/a.m3u8"))
        assertEquals("gz", MimeTypes.getFileExtension("https://host/a.tar.gz"))
        assertEquals(MimeTypes.VIDEO_MP4, MimeTypes.getMimeTypeFromUrl("https://cdn.test/movie.1080p.mp4"))
        // The last segment has no extension, yet the .ism/Manifest path still maps to
        // APPLICATION_SS.
        assertEquals(MimeTypes.APPLICATION_SS, MimeTypes.getMimeTypeFromUrl("https://cdn.test/movie.ism/Manifest"))
        // A URL ending in / has no file name.
        assertNull(MimeTypes.getFileName("https://host/v/"))
        assertTrue(MimeTypes.isVideo("video/mp4"))
        assertFalse(MimeTypes.isAudio("video/mp4"))
    }

    @Test
    fun addingUnderAUsedTagDisposesTheOldSubscription() {
        val tags = TagDisposables()
        val first = Disposables.empty()
        val second = Disposables.empty()
        // Reusing a tag still returns true. It disposes the subscription already held under that
        // tag and leaves a single entry.
        assertTrue(tags.addWithTag("load", first))
        assertTrue(tags.addWithTag("load", second))
        assertTrue(first.isDisposed)
        assertFalse(second.isDisposed)
        assertEquals(1, tags.size())
    }
}
