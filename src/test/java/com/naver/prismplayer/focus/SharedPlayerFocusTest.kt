/*
 * Checks that SharedPlayerFocus handles obtained at the same priority share one primary focus in a
 * PriorityFocusGroup. That primary stays current until the last of its handles is released, and
 * then the focus at 110 takes over. A later obtain at 100 makes a fresh primary.
 */
package com.naver.prismplayer.focus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPlayerFocusTest {

    @Test
    fun handlesOfOnePriorityShareAPrimaryReleasedWithTheLastHandle() {
        PrismPlayer.configuration = PrismPlayer.Configuration(RuntimeEnvironment.getApplication())
        val group = PriorityFocusGroup("shared", 100, 110)
        PlayerFocus.register(group)
        val events = arrayListOf<String>()

        // The callback of a is expected to fire exactly twice: with true on obtain and with false
        // on a's own release.
        val a = SharedPlayerFocus.obtainWith(100) { _, hasFocus, _ -> events += "a:$hasFocus" }
        val b = SharedPlayerFocus.obtain(100)
        val c = SharedPlayerFocus.obtain(110)
        assertSame(a.primaryFocus, b.primaryFocus)
        assertNotSame(a.primaryFocus, c.primaryFocus)
        assertSame(a.primaryFocus, group.currentFocus)
        assertTrue(b.hasFocus())

        // b still holds the shared primary, so it stays current.
        a.release()
        assertSame(b.primaryFocus, group.currentFocus)
        b.release()
        assertSame(c.primaryFocus, group.currentFocus)
        // The old primary went away with b, so a new obtain at 100 gets a different one.
        assertNotSame(b.primaryFocus, SharedPlayerFocus.obtain(100).primaryFocus)
        assertEquals(listOf("a:true", "a:false"), events)
        group.clear()
        assertNull(group.player)
    }
}
