/*
 * Holds ad UI state, a disable flag and an array of ad UI elements, and pushes each assigned value
 * to registered listeners; subscribe replays the current value at once, and clear drops listeners
 * but keeps the values.
 */
package com.naver.prismplayer.ads

import java.util.concurrent.CopyOnWriteArraySet

class AdUiStateHolder {
    private val disableUiSubscriptions = CopyOnWriteArraySet<(Boolean) -> Unit>()
    private val adUiElementSubscriptions = CopyOnWriteArraySet<(Array<AdUiElement>) -> Unit>()

    var disableUi = false
        set(value) {
            field = value
            // Listeners run synchronously on the assigning thread, even when the new value equals
            // the old one.
            disableUiSubscriptions.forEach { it.invoke(value) }
        }

    var adUiElements: Array<AdUiElement> = arrayOf()
        set(value) {
            field = value
            adUiElementSubscriptions.forEach { it.invoke(value) }
        }

    fun clear() {
        disableUiSubscriptions.clear()
        adUiElementSubscriptions.clear()
    }

    fun subscribe(disableUi: ((Boolean) -> Unit)? = null, adUiElement: ((Array<AdUiElement>) -> Unit)? = null) {
        disableUi?.let {
            disableUiSubscriptions.add(it)
            it.invoke(this.disableUi)
        }
        adUiElement?.let {
            adUiElementSubscriptions.add(it)
            it.invoke(adUiElements)
        }
    }
}
