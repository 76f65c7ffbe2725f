/*
 * Fires one callback with every watched UiProperty's latest value whenever any of them changes.
 */
package com.naver.prismplayer.ui

fun <T, R> UiProperty<T>.combineSubscribe(
        property: UiProperty<R>,
        onChange: ((Pair<T, R>) -> Unit)
) {
    this.subscribe {
        onChange(it to property.value)
    }
    property.subscribe {
        onChange(this.value to it)
    }
}

fun combineSubscribe(
        vararg properties: UiProperty<out Any>,
        onChange: ((List<Any?>) -> Unit)
) {
    properties.forEach { combineProperty ->
        combineProperty.subscribe {
            // Properties without a value yet give null, keeping one slot per property in argument
            // order.
            onChange(properties.map { if (it.hasValue) it.currentValue else null })
        }
    }
}
