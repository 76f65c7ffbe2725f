/*
 * obtain creates a focus at a priority and adds it to the registered group whose prioritySet holds
 * that priority. attachPlayer and detachPlayer then change the player the focus holds and tell its
 * observers. The group is never stored: move, runAfter, release and getGroup look it up from the
 * current priority each time. The companion's group list, main-thread handler and creation clock
 * are shared by all focuses.
 */
package com.naver.prismplayer.focus

import android.os.Handler
import android.os.Looper
import com.naver.prismplayer.disposables.Cancelable
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

/**
 * One client's claim on the player at a priority, kept in the focus group that holds the priority.
 * Groups are registered with [register]; the focus methods run on the main thread.
 */
class PlayerFocus private constructor(
    private var currentPriority: Int,
    private val creationHint: String?
) : Focus {
    private val createdAt = nextTime()
    private var player: Player? = null
    private var observer: Focus.FocusObserver? = null
    private val observers = CopyOnWriteArrayList<Focus.FocusObserver>()
    private val conditions = CopyOnWriteArrayList<Focus.FocusCondition>()
    /**
     * Once true it stays true; it stops runAfter from re-adding the focus and makes release run
     * only once.
     */
    private var released = false

    override fun priority(): Int = currentPriority

    override fun getPriority(): Int = currentPriority

    /**
     * Creation time in ms; no two focuses share one, so a group can order equal priorities by it.
     */
    fun time(): Long = createdAt

    fun isFocused(): Boolean = player != null

    /**
     * Changes only the field; unlike move, the focus stays in its group.
     */
    fun updatePriority(priority: Int) {
        currentPriority = priority
    }

    fun name(): String = creationHint ?: "PlayerFocus"

    fun label(): String = "${name()}($currentPriority)"

    /**
     * Gives this focus the player (null takes it away) and tells the observers when it changed.
     */
    fun attachPlayer(player: Player?) {
        val oldPlayer = this.player
        // Identity check: attaching the player already held sends nothing.
        if (oldPlayer === player) {
            return
        }
        this.player = player
        // Taking the player away reports the old one with hasFocus false; oldPlayer is non-null
        // here, since the case where both are null returned above.
        notifyObservers(player ?: oldPlayer!!)
    }

    private fun notifyObservers(player: Player) {
        // Computed once, so the single observer and the list hear the same value, the single
        // observer first.
        val hasFocus = hasFocus()
        observer?.onFocusChanged(this, hasFocus, player)
        observers.forEach { it.onFocusChanged(this, hasFocus, player) }
    }

    override fun getObserver(): Focus.FocusObserver? = observer

    override fun setObserver(observer: Focus.FocusObserver?) {
        this.observer = observer
        // The new observer hears the state at once only while a player is held.
        player?.let { observer?.onFocusChanged(this, hasFocus(), it) }
    }

    override fun addObserver(skipLast: Boolean, observer: Focus.FocusObserver): Cancelable {
        observers.add(observer)
        if (!skipLast) {
            player?.let { observer.onFocusChanged(this, hasFocus(), it) }
        }
        return ObserverSubscription(observers, observer)
    }

    override fun observeWith(
        skipLast: Boolean,
        observer: (playerFocus: Focus, hasFocus: Boolean, player: Player) -> Unit
    ): Cancelable = addObserver(skipLast, FunctionObserver(observer))

    override fun getPrimaryFocus(): Focus = this

    override fun withPlayer(block: (player: Player) -> Unit) {
        player?.let(block)
    }

    override fun detachPlayer(player: Player, silence: Boolean) {
        if (this.player !== player) {
            return
        }
        this.player = null
        if (!silence) {
            notifyObservers(player)
        }
    }

    override fun hasFocus(): Boolean = player != null && conditions.all { it.isSatisfied(this) }

    override fun getPlayer(): Player? = player

    override fun addCondition(condition: Focus.FocusCondition) {
        conditions.add(condition)
    }

    override fun setCondition(block: Focus.ConditionBuilder.() -> Focus.FocusCondition) {
        // Built before clearing, so a block that throws leaves the old conditions in place.
        val condition = Focus.ConditionBuilder().block()
        conditions.clear()
        conditions.add(condition)
    }

    override fun getGroup(): String? = findGroup(currentPriority)?.name

    override fun getCreationHint(): String? = creationHint

    override fun move(priority: Int) {
        // An unknown target priority throws before anything changes. Within one group, setPriority
        // does the move; otherwise the focus leaves, takes the new priority, then joins, so the
        // new group sees the new priority.
        val from = findGroup(currentPriority)
        val to = findGroup(priority) ?: throw IllegalArgumentException("No focus group has priority $priority")
        if (from === to) {
            to.setPriority(this, priority)
        } else {
            from?.remove(this)
            currentPriority = priority
            to.add(this)
        }
    }

    override fun withDurationMs(durationMs: Long): Focus {
        // release runs on the main looper; if the focus was released earlier, it returns at once.
        handler.postDelayed({ release() }, durationMs)
        return this
    }

    override fun runAfter(afterMs: Long): Focus {
        // Leaves its group now; after afterMs it rejoins the group of its priority at that moment,
        // unless it was released meanwhile.
        findGroup(currentPriority)?.remove(this)
        handler.postDelayed({
            if (!released) {
                findGroup(currentPriority)?.add(this)
            }
        }, afterMs)
        return this
    }

    override fun release() {
        if (released) {
            return
        }
        // Set first, so any later call returns early; observers are dropped, so none hear later
        // changes.
        released = true
        findGroup(currentPriority)?.remove(this)
        observers.clear()
        observer = null
    }

    companion object {
        /**
         * Searched in registration order, so a priority in two groups' sets belongs to the earlier
         * one.
         */
        private val groups = CopyOnWriteArrayList<FocusGroup>()
        private val handler by lazy { Handler(Looper.getMainLooper()) }
        private var lastTime = 0L

        @Synchronized
        private fun nextTime(): Long {
            // Two focuses made in the same millisecond 1000 get 1000 and 1001; a clock that goes
            // back still yields lastTime + 1.
            lastTime = max(System.currentTimeMillis(), lastTime + 1)
            return lastTime
        }

        /**
         * Makes [group] the home of its priorities; it replaces a group of the same name.
         */
        @JvmStatic
        fun register(group: FocusGroup) {
            // The replacement goes to the end of the search order; focuses of the replaced group
            // are left as they are.
            groups.removeAll { it.name == group.name }
            groups.add(group)
        }

        @JvmStatic
        fun findGroup(priority: Int): FocusGroup? = groups.firstOrNull { priority in it.prioritySet }

        @JvmStatic
        fun findByGroup(group: String?): FocusGroup? = groups.firstOrNull { it.name == group }

        /**
         * A new focus at [priority], added to the group of that priority.
         */
        @JvmStatic
        @JvmOverloads
        fun obtain(priority: Int, creationHint: String? = null): PlayerFocus {
            // Throws before any focus is made when no group holds the priority.
            val group = findGroup(priority) ?: throw IllegalArgumentException("No focus group has priority $priority")
            return PlayerFocus(priority, creationHint).also { group.add(it) }
        }
    }
}

fun Int.focus(): Focus = PlayerFocus.obtain(this)
