package com.naver.prismplayer.disposables

inline fun buildQuery(builderAction: QueryBuilder.() -> Unit): String {
    return QueryBuilder().apply(builderAction).toString()
}

fun parseQuery(query: String): List<Pair<String, String>> {
    // Leading whitespace and any number of '?' are stripped, so "?a=1" and "a=1" parse alike.
    val input = query.trimStart { it.isWhitespace() || it == '?' }
    val pairs = mutableListOf<Pair<String, String>>()
    var key = ""
    var startIndex = 0
    do {
        val equals = input.indexOf('=', startIndex = startIndex)
        // Text with no '=' after the last '&' is dropped; "a=1&b" yields only a to 1, and "a=1&b&c=2"
        // a to 1 and c to 2.
        if (equals < 0) {
            return pairs
        }
        key = input.substring(startIndex, equals).substringAfterLast('&')
        startIndex = equals + 1
        // A value may contain '=', since only the next '&' ends it; values are not decoded.
        val and = input.indexOf('&', startIndex = startIndex)
        if (and < 0) {
            break
        }
        val value = input.substring(startIndex, and)
        pairs += key to value
        startIndex = and + 1
    } while (true)

    // The last pair has no trailing '&'.
    pairs += key to input.substring(startIndex)

    return pairs
}
