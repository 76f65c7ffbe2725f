package com.naver.prismplayer.focus

/**
 * Focuses sharing one player: the focus at the head gets it.
 */
interface FocusGroup {
    val name: String
    /**
     * Used as defaultPriority when the group holds no focus.
     */
    val minPriority: Int
    var player: Player?
    var observer: Focus.Observer?
    val prioritySet: Set<Int>
    var focusable: Boolean
    /**
     * Null when the group holds no focus.
     */
    val currentFocus: Focus?

    /**
     * Priority of the head focus, or minPriority when the group is empty.
     */
    val defaultPriority: Int
        get() = currentFocus?.priority() ?: minPriority

    fun clear()
    fun remove(playerFocus: PlayerFocus): Boolean
    /**
     * Null when no focus holds that priority.
     */
    fun get(priority: Int): Focus?
    fun add(playerFocus: PlayerFocus)
    fun setPriority(playerFocus: PlayerFocus, priority: Int)
}
