/*
 * Drives a PriorityFocusGroup through PlayerFocus and records every observer callback. A smaller
 * number outranks a larger one, and among equal priorities the newest focus wins. Only the group's
 * current focus holds the group's player. Releasing the top focus passes that same player down,
 * and the group drops it once no focus is left.
 */
package com.naver.prismplayer.focus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PriorityFocusGroupTest {
    /**
     * Only focuses at 10, 20 or 30 belong to this group. setPriority with any other value is
     * expected to throw IllegalArgumentException.
     */
    private val group = PriorityFocusGroup("main", 10, 20, 30)
    private val events = arrayListOf<String>()

    @Before
    fun setUp() {
        PrismPlayer.configuration = PrismPlayer.Configuration(RuntimeEnvironment.getApplication())
        // The group is registered before any obtain call, as the tests expect focuses obtained at
        // these priorities to show up in this group.
        PlayerFocus.register(group)
        group.observer = object : Focus.Observer {
            override fun onAdded(priority: Int) { events += "added $priority" }
            override fun onRemoved(priority: Int) { events += "removed $priority" }
            // Each change is recorded as "changed new<old". On the first change the old priority
            // is Int.MAX_VALUE.
            override fun onChanged(newPriority: Int, oldPriority: Int) { events += "changed $newPriority<$oldPriority" }
        }
    }

    @Test
    fun onlyTheTopFocusHoldsThePlayerWhichIsReleasedWhenTheGroupEmpties() {
        val low = PlayerFocus.obtain(30, "low")
        val player = group.player
        assertSame(player, low.player)
        val top = PlayerFocus.obtain(10, "top")
        val middle = PlayerFocus.obtain(20, "middle")
        assertSame(top, group.currentFocus)
        assertSame(player, top.player)
        // Focuses below the top one hold no player.
        assertNull(low.player)
        assertNull(middle.player)

        // A second focus at 10 takes over from the first, which the observer sees as changed
        // 10<10.
        val newer = PlayerFocus.obtain(10, "newer")
        assertSame(newer, group.currentFocus)
        assertNull(top.player)

        // Releasing both focuses at 10 leaves 20 on top, so the same player moves to middle.
        newer.release()
        top.release()
        assertSame(player, middle.player)
        middle.release()
        low.release()
        assertNull(group.player)
        assertNull(group.currentFocus)
        assertEquals(
            listOf(
                "added 30", "changed 30<${Int.MAX_VALUE}", "added 10", "changed 10<30", "added 20",
                "added 10", "changed 10<10", "removed 10", "changed 10<10", "removed 10", "changed 20<10",
                "removed 20", "changed 30<20", "removed 30", "changed 10<30"
            ), events
        )
    }

    @Test
    fun settingAPriorityReordersAndRejectsOtherGroupsPriorities() {
        val a = PlayerFocus.obtain(20, "a")
        val b = PlayerFocus.obtain(30, "b")
        // Moving b from 30 to 10 makes it current and moves the player from a to b.
        group.setPriority(b, 10)
        assertSame(b, group.currentFocus)
        assertNotNull(b.player)
        assertNull(a.player)
        assertEquals(
            IllegalArgumentException::class.java,
            runCatching { group.setPriority(a, 5) }.exceptionOrNull()?.javaClass
        )
        group.clear()
        assertNull(group.player)
    }

    @Test
    fun focusAddedWhileNotFocusableGetsThePlayerOnceItIs() {
        // While the group is not focusable, a new focus gets no player. Making the group focusable
        // again hands that focus the group's player.
        group.focusable = false
        val focus = PlayerFocus.obtain(20, "a")
        assertNull(focus.player)
        group.focusable = true
        assertNotNull(focus.player)
        assertSame(group.player, focus.player)
    }
}
