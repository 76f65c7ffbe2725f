/*
 * Builds a URL query string as key=value pairs, each followed by '&', which toString strips from
 * the end. appendEncoded URL-encodes both key and value with UTF-8 before passing them to
 * appendRaw. The conditional appenders delegate to appendEncoded and return whether they appended.
 * The builder is also a CharSequence whose length and indices include the trailing '&'.
 */
package com.naver.prismplayer.disposables

import java.net.URLEncoder

class QueryBuilder : CharSequence {
    private val builder = StringBuilder()

    /**
     * Throws IllegalArgumentException on an empty key, while appendNonEmpty checks the key first
     * and skips the pair instead of throwing.
     */
    private fun String.checkNotEmpty(name: String = "key"): String {
        require(isNotEmpty()) { "'$name' must not be empty." }
        return this
    }

    fun appendEncoded(key: String, value: Any) {
        appendRaw(URLEncoder.encode(key.checkNotEmpty("key"), "UTF-8"),
                URLEncoder.encode(value.toString(), "UTF-8"))
    }

    fun appendRaw(key: String, value: Any) {
        builder.append(key.checkNotEmpty("key")).append('=').append(value).append('&')
    }

    inline fun <T> appendIf(key: String, value: T, predicate: (T) -> Boolean): Boolean {
        return if (predicate(value)) {
            appendEncoded(key, value as Any)
            true
        } else {
            false
        }
    }

    fun appendNonEmpty(key: String, value: CharSequence?): Boolean {
        return if (key.isNotEmpty() && value != null && value.isNotEmpty()) {
            appendEncoded(key, value)
            true
        } else {
            false
        }
    }

    fun appendNonNull(key: String, value: Any?): Boolean {
        return if (value != null) {
            appendEncoded(key, value)
            true
        } else {
            false
        }
    }

    fun clear() {
        builder.clear()
    }

    // Drops the trailing '&' left by the last appended pair.
    override fun toString(): String {
        // For pairs a=1 and b=2 the buffer holds "a=1&b=2&" and this returns "a=1&b=2".
        return when (builder.lastOrNull()) {
            null -> ""
            '&' -> subSequence(0, length - 1).toString()
            else -> builder.toString()
        }
    }

    override val length: Int
        get() = builder.length

    override fun get(index: Int): Char {
        return builder[index]
    }

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        return builder.subSequence(startIndex, endIndex)
    }
}
