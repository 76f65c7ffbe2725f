package com.naver.prismplayer.ads

/**
 * Something that shows ad UI in display containers.
 */
interface DisplayContainerTarget {
    fun removeAllAdContainers()

    /**
     * Called once for each container ad UI may be drawn into.
     */
    fun addAdContainer(displayContainer: DisplayContainer)
}
