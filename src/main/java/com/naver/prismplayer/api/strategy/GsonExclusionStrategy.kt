package com.naver.prismplayer.api.strategy

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.annotations.Expose

/**
 * Leaves out fields marked @Expose(serialize = false, deserialize = false); every other field is
 * kept, with or without @Expose.
 */
class GsonExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean =
        f.getAnnotation(Expose::class.java)?.let { !it.serialize && !it.deserialize } ?: false

    /**
     * No class is ever skipped as a whole.
     */
    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
