package com.naver.prismplayer.disposables

import java.util.concurrent.CopyOnWriteArrayList

/**
 * An observable value: every assignment of a different value is sent to the subscribers, and a new
 * subscriber gets the current value at once when takeCurrentValue is true.
 */
open class Property<T>(defaultValue: T, private val takeCurrentValue: Boolean) {
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    var value: T = defaultValue
        set(value) {
            // An equal value (by equals) is neither stored nor sent.
            if (field == value) return
            field = value
            // Listeners run synchronously on the assigning thread, after the field is updated.
            listeners.forEach { it(value) }
        }

    /**
     * Can be false only when T is nullable and the value is null.
     */
    val hasValue: Boolean
        get() = value != null

    val currentValue: T?
        get() = value

    open fun subscribe(takeCurrentValue: Boolean = this.takeCurrentValue, onChange: (T) -> Unit): Cancelable {
        listeners.add(onChange)
        // The current value is delivered synchronously, after the listener is registered.
        if (takeCurrentValue) {
            onChange(value)
        }
        return object : Cancelable {
            override fun cancel() {
                // Removes one occurrence, so a lambda subscribed twice stays subscribed once.
                listeners.remove(onChange)
            }
        }
    }
}

fun <T> Property<T>.observe(onChange: (T) -> Unit): Cancelable = subscribe(onChange = onChange)
