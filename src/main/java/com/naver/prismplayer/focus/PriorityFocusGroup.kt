/*
 * Keeps one group's focuses in a tree ordered by priority and lets only the head hold the group's
 * single player. add, remove and setPriority each record the current head, change the set, then
 * call applyFocus. That pass detaches every other focus, attaches the player to the head (creating
 * it lazily) or releases it once the set is empty, and reports the change to the observer.
 * Toggling focusable reruns the same pass.
 */
package com.naver.prismplayer.focus

import com.naver.prismplayer.PlayerFactory
import com.naver.prismplayer.log.Logger
import java.util.TreeSet

/**
 * Focus group ordered by priority
 * @param name name for debug
 * @param minPriority smallest priority in group
 */
class PriorityFocusGroup(
    override val name: String,
    override val minPriority: Int,
    vararg priorities: Int
) : FocusGroup {

    /**
     * 그룹에서 사용하는 Player
     */
    override var player: Player? = null

    /**
     * focus정보를 받기 위한 observer.
     */
    override var observer: Focus.Observer? = null

    /**
     * minPriority is always included, even if it is absent from the vararg list; duplicate values
     * collapse in the set.
     */
    override val prioritySet: Set<Int> = priorities.toMutableSet().apply { add(minPriority) }

    /**
     * 우선순위 순으로 정렬된 포커스 목록
     */
    private val focuses = TreeSet<PlayerFocus> { lhs, rhs ->
        var ret = lhs.priority() - rhs.priority()
        if (ret == 0) {
            // Smaller priority values sort first, and for equal priorities the larger time comes
            // first: priorities 2 at time 100 and 2 at time 200 order as time 200, then time 100.
            // A pair that compares as 0 counts as the same element, so add keeps only the first.
            ret = (rhs.time() - lhs.time()).toInt()
        }
        ret
    }

    /**
     * 비디오 포커스를 가져갈 수 있는가?
     */
    override var focusable = true
        set(value) {
            if (field != value) {
                field = value
                // No lastFocus is passed, so a group that becomes focusable attaches the player to
                // its head; one that stops only detaches the others.
                applyFocus(null)
            }
        }

    override val currentFocus: Focus?
        get() = if (focuses.isEmpty()) null else focuses.first()

    override fun clear() {
        // Releases the player without running applyFocus, so the observer is not told.
        player?.release()
        player = null
        focuses.clear()
    }

    /**
     * PrismPlayerFocus 를 제거한다.
     *
     * @param playerFocus 삭제할 포커스
     */
    override fun remove(playerFocus: PlayerFocus): Boolean {
        if (!focuses.contains(playerFocus)) {
            return false
        }
        val lastFocus = currentFocus
        // Read before removal because the detach below depends on whether this focus held the
        // player.
        val focused = playerFocus.isFocused()
        focuses.remove(playerFocus)
        if (focused) {
            playerFocus.attachPlayer(null)
        }
        // lastFocus is the head from before removal, so removing a non-head focus only calls
        // notifyBlock with false.
        applyFocus(lastFocus) { observer?.onRemoved(playerFocus.priority()) }

        if (Logger.isEnabled()) {
            Logger.debug("PlayerFocus", describe())
        }
        return true
    }

    override fun get(priority: Int): Focus? {
        return focuses.find { it.priority() == priority }
    }

    /**
     * PrismPlayerFocus 를 추가한다.
     *
     * @param playerFocus 추가할 포커스
     *
     * see setPriority
     */
    override fun add(playerFocus: PlayerFocus) {
        // Captured before adding so applyFocus can tell whether the new focus became the head.
        val lastFocus = this.currentFocus
        focuses.add(playerFocus)
        applyFocus(lastFocus) { observer?.onAdded(playerFocus.priority()) }
        if (Logger.isEnabled()) {
            Logger.debug("PlayerFocus", describe())
        }
    }

    override fun setPriority(playerFocus: PlayerFocus, priority: Int) {
        // Only priorities that PlayerFocus maps to this group are accepted, so a focus cannot be
        // moved across groups this way.
        if (PlayerFocus.findGroup(priority) != this) {
            throw IllegalArgumentException("`priority: $priority` should be in ${prioritySet}!")
        }
        val oldPriority = playerFocus.priority()
        if (oldPriority == priority) {
            return
        }
        val wasFocused = playerFocus.isFocused()
        val lastFocus = this.currentFocus
        // Read now because, if lastFocus is this same focus, its priority() changes after
        // updatePriority.
        val lastPriority = lastFocus?.priority()
        // Removed before the priority changes and re-added after, since the TreeSet keeps its
        // order only for keys it already sorted.
        focuses.remove(playerFocus)
        playerFocus.updatePriority(priority)
        focuses.add(playerFocus)
        applyFocus(lastFocus, lastPriority, { changed ->
            observer?.onAdded(priority)
            observer?.onRemoved(oldPriority)
            // With the head unchanged, a focus that held the player and is still the head reports
            // onChanged itself; otherwise applyFocus reports it.
            if (!changed && wasFocused) {
                observer?.onChanged(priority, oldPriority)
            }
        })
    }

    private fun describe(simple: Boolean = true): String {
        val builder = StringBuilder()
        if (name.isNotBlank()) {
            builder.append(name).append(": ")
        }
        if (!simple) {
            builder.append("ls -al")
            focuses.forEach {
                builder.append('\n')
                    .append(it.name()).append("focus: ").append(if (it.isFocused()) "O" else "X")
            }
        } else {
            focuses.forEachIndexed { index, focus ->
                if (index > 0) {
                    builder.append(", ")
                }
                if (focus.isFocused()) {
                    builder.append("focus=`${focus.label()}`")
                } else {
                    builder.append(focus.label())
                }
            }
        }
        return builder.toString()
    }

    private fun applyFocus(
        lastFocus: Focus?,
        lastPriority: Int? = lastFocus?.priority(),
        notifyBlock: ((Boolean) -> Unit)? = null
    ) {
        // 가장 우선순위가 높은 포커스 외에는 플레이어를 떼어낸다.
        var topFocus: PlayerFocus? = null
        // Iterates a copy, so attachPlayer can run while focuses is being walked.
        focuses.toList().forEach {
            if (topFocus == null) {
                topFocus = it
            } else {
                it.attachPlayer(null)
            }
        }
        // An unfocusable group still detaches every focus but the head, yet attaches nothing and
        // notifies no one.
        if (!focusable) {
            return
        }
        // With the head unchanged, player and option stay as they are and notifyBlock gets false.
        if (lastFocus == topFocus) {
            notifyBlock?.invoke(false)
            return
        }

        if (topFocus != null) {
            if (this.player == null) {
                Logger.error("PlayerFocus", "$name: create PrismPlayer")
                this.player = PlayerFactory.create()
            }
            topFocus!!.attachPlayer(this.player)
        } else {
            Logger.error("PlayerFocus", "$name: release PrismPlayer")
            player?.release()
            player = null
        }

        // 플레이어 우선순위 적용
        val priority = this.defaultPriority
        notifyBlock?.invoke(true)
        player?.run {
            setOption("PLAYER_PRIORITY", priority)
        }

        //포커스 속성 변경 전달
        observer?.onChanged(priority, lastPriority ?: Int.MAX_VALUE)
    }

}
