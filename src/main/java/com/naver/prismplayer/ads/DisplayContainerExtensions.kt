/*
 * Replaces every ad container on the target with the given one, if any.
 */
package com.naver.prismplayer.ads

fun DisplayContainerTarget.onDisplayContainerChanged(displayContainer: DisplayContainer?) {
    removeAllAdContainers()
    displayContainer?.let { addAdContainer(it) }
}
