package com.naver.prismplayer.advertise.element

/**
 * 광고 엘리먼트를 제공하는 interface.
 */
interface UiElementProvider {
    /**
     * Called to get the element this provider supplies.
     */
    fun getUiElement(): UiElement
}
