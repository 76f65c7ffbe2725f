/*
 * Sets a player configuration built from the Robolectric application, then expects both HmacKey
 * values, DEV and REAL, to read as empty strings in this test environment.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.focus.PrismPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HmacKeyTest {
    @Test
    fun missingNativeKeysReadAsEmpty() {
        PrismPlayer.configuration = PrismPlayer.Configuration(RuntimeEnvironment.getApplication())
        assertEquals("", HmacKey.DEV)
        assertEquals("", HmacKey.REAL)
    }
}
