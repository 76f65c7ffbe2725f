/*
 * Extends Property so that each new subscription's Cancelable is also handed to an optional
 * observer once the subscription exists.
 */
package com.naver.prismplayer.ui

import com.naver.prismplayer.disposables.Cancelable
import com.naver.prismplayer.disposables.Property

class UiProperty<T>(defaultValue: T, takeCurrentValue: Boolean = true)
    : Property<T>(defaultValue, takeCurrentValue) {

    internal var subscriptionObserver: ((Cancelable) -> Unit)? = null

    override fun subscribe(takeCurrentValue: Boolean, onChange: (T) -> Unit): Cancelable {
        return super.subscribe(takeCurrentValue, onChange).also {
            // Runs after super.subscribe returns; when subscriptionObserver is null, subscribing
            // behaves exactly as in Property.
            subscriptionObserver?.invoke(it)
        }
    }

    companion object Factory {
        fun <T> create(defaultValue: T, takeCurrentValue: Boolean = true): UiProperty<T> {
            return UiProperty(defaultValue, takeCurrentValue)
        }
    }

}
