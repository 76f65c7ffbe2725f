/*
 * Lets several callers share one underlying player focus per priority, with each caller getting
 * its own observers. The companion keeps one SharedContext per priority, holding the primary focus
 * and the SharedPlayerFocus instances built on it. Each instance passes nearly every Focus call to
 * the primary and relays the primary's focus changes to its own observer and subscriptions.
 * Releasing an instance removes it from its context, and the last one out releases the primary and
 * drops the context.
 */
package com.naver.prismplayer.focus

import com.naver.prismplayer.disposables.Cancelable
import com.naver.prismplayer.log.Logger

class SharedPlayerFocus private constructor(
    private val primaryFocus: Focus,
    private val sharedContext: SharedContext,
    observer: Focus.FocusObserver? = null
) : Focus {

    companion object {
        private const val TAG = "SharedPlayerFocus"
        /**
         * Keyed by priority and shared by all instances; an entry lives until every shared focus
         * of that priority is released.
         */
        private val sharedContextMap = linkedMapOf<Int, SharedContext>()

        fun obtain(
            priority: Int,
            observer: Focus.FocusObserver? = null
        ): Focus {
            // Calling obtain(5) twice reuses the first context, so both returned focuses wrap the
            // same primary.
            val sharedContext = sharedContextMap.getOrPut(priority) {
                SharedContext(priority.focus())
            }
            return SharedPlayerFocus(sharedContext.getPrimaryFocus(), sharedContext, observer)
        }

        fun obtainWith(
            priority: Int,
            observer: (playerFocus: Focus, hasFocus: Boolean, player: Player) -> Unit
        ) = obtain(priority, FunctionObserver(observer))

    }

    private var observer: Focus.FocusObserver? = null

    private val subscriptions = arrayListOf<Focus.FocusObserver>()
    /**
     * Non-null while the instance is live; release sets it to null, so a second release returns at
     * once.
     */
    private var subscription: Cancelable?

    private fun notifyObservers(hasFocus: Boolean, player: Player?) {
        // Without an explicit player, the group's current player is looked up; if none is found,
        // no observer is told anything.
        val targetPlayer = player ?: PlayerFocus.findByGroup(getGroup())?.player

        targetPlayer?.let { mediaPlayer ->
            observer?.onFocusChanged(this, hasFocus, mediaPlayer)

            subscriptions.forEach {
                it.onFocusChanged(this, hasFocus, mediaPlayer)
            }
        }
    }

    override fun getObserver(): Focus.FocusObserver? = observer

    override fun addObserver(
        skipLast: Boolean,
        observer: Focus.FocusObserver
    ): Cancelable {
        subscriptions.add(observer)
        // Unless skipLast is set, the new observer at once gets the current focus state, but only
        // when the group has a player.
        if (!skipLast) {
            PlayerFocus.findByGroup(getGroup())?.player?.let {
                observer.onFocusChanged(this, hasFocus(), it)
            }
        }
        return ObserverSubscription(subscriptions, observer)
    }

    override fun observeWith(
        skipLast: Boolean,
        observer: (playerFocus: Focus, hasFocus: Boolean, player: Player) -> Unit
    ) = addObserver(skipLast, FunctionObserver(observer))

    override fun setObserver(observer: Focus.FocusObserver?) {
        this.observer = observer

        // Setting an observer replays the current state to it; with null nothing is sent.
        PlayerFocus.findByGroup(getGroup())?.player?.let { player ->
            this.observer?.onFocusChanged(this, hasFocus(), player)
        }
    }

    private class SharedContext(private val primaryFocus: Focus) {
        private var released = false
        private val sharedFocuses = arrayListOf<Focus>()

        fun addFocus(playerFocus: Focus) {
            sharedFocuses.add(playerFocus)
        }

        fun getPrimaryFocus() = primaryFocus

        @Suppress("unused")
        fun getSharedFocuses(): List<Focus> = sharedFocuses

        fun removeFocus(playerFocus: Focus, onRemoved: (() -> Unit)? = null, onReleased: (() -> Unit)? = null) {
            with(sharedFocuses) {
                // Acts only when the focus was present, so removing one twice does nothing the
                // second time.
                if (remove(playerFocus)) {
                    if (isEmpty()) {
                        release()
                        onReleased?.invoke()
                    } else onRemoved?.invoke()
                }
            }
        }

        fun release() {
            // Guard so the primary focus is released and the map entry removed at most once.
            if (released) {
                return
            }

            val priority = primaryFocus.priority

            released = true

            primaryFocus.release()

            sharedFocuses.clear()
            // Removing the entry makes the next obtain for this priority build a fresh context and
            // primary.
            sharedContextMap.remove(priority)
        }
    }

    init {
        Logger.log(TAG, "$group: ${this.priority} init")
        // Registered before the primary subscription so the context counts this instance for
        // removeFocus.
        sharedContext.addFocus(this)
        setObserver(observer)
        // skipLast is true because setObserver above already delivered the current state.
        subscription = primaryFocus.observeWith(true, ::dispatchFocus)
    }

    /**
     * The remaining members read from or act on the shared primary, so they affect every instance
     * sharing it.
     */
    override fun getPrimaryFocus() = primaryFocus.primaryFocus
    override fun withPlayer(block: (player: Player) -> Unit) = primaryFocus.withPlayer(block)
    override fun detachPlayer(player: Player, silence: Boolean) = primaryFocus.detachPlayer(player, silence)
    override fun hasFocus(): Boolean = primaryFocus.hasFocus()
    override fun getPlayer(): Player? = primaryFocus.player
    override fun getPriority() = primaryFocus.priority
    override fun addCondition(condition: Focus.FocusCondition) = primaryFocus.addCondition(condition)
    override fun setCondition(block: Focus.ConditionBuilder.() -> Focus.FocusCondition) = primaryFocus.setCondition(block)
    override fun getGroup() = primaryFocus.group
    override fun getCreationHint() = primaryFocus.creationHint
    override fun move(priority: Int) = primaryFocus.move(priority)
    override fun withDurationMs(durationMs: Long) = primaryFocus.withDurationMs(durationMs)
    override fun runAfter(afterMs: Long) = primaryFocus.runAfter(afterMs)

    override fun release() {
        val subscription = subscription ?: return
        this.subscription = null

        Logger.log(TAG, "$group: ${this.priority} release")
        // Read before removal, since removing the last instance releases the primary.
        val hasFocus = hasFocus()
        // Only the removed callback is given, so this instance reports losing focus only when
        // other shared instances remain.
        sharedContext.removeFocus(this, {
            if (hasFocus) {
                notifyObservers(false, null)
            }
        })

        setObserver(null)

        subscriptions.clear()
        // Cancelled last, after the context and observers are handled.
        subscription.cancel()
    }

    private fun dispatchFocus(focus: Focus, hasFocus: Boolean, player: Player) {
        notifyObservers(hasFocus, player)
    }
}
