/*
 * Keeps player values in PreferenceStore: a raw gpop string and a play time wrapper saved as JSON
 * through the shared Gson below, which applies an exclusion strategy and disables HTML escaping.
 */
package com.naver.prismplayer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer
import com.naver.prismplayer.analytics.pcpt.model.PctModel
import com.naver.prismplayer.analytics.pcpt.model.PctModelWrapper
import com.naver.prismplayer.analytics.pcpt.model.PlayTime
import com.naver.prismplayer.api.strategy.GsonExclusionStrategy

/**
 * Fields typed as PctModel are read into and written from PlayTime by a fresh plain Gson, which
 * does not apply this exclusion strategy.
 */
val PT_GSON = GsonBuilder()
        .setExclusionStrategies(GsonExclusionStrategy())
        .disableHtmlEscaping()
        .registerTypeAdapter(PctModel::class.java, JsonDeserializer<PlayTime> { json, _, _ ->
            Gson().fromJson(json, PlayTime::class.java)
        })
        .registerTypeAdapter(PctModel::class.java, JsonSerializer<PlayTime> { src, _, _ ->
            Gson().toJsonTree(src)
        })
        .create()

var PreferenceStore.gpop: String?
    get() = getString("gpop")
    set(value) {
        putString("gpop", value)
    }

// Only a stored wrapper with a URL and at least one play time entry is returned.
var PreferenceStore.playTime: PctModelWrapper?
    get() = runCatching {
        // runCatching turns corrupt or unparsable JSON into null instead of throwing.
        getString("playTime")?.let { PT_GSON.fromJson(it, PctModelWrapper::class.java) }?.let { wrapper ->
            if (wrapper.fullUrl.isNotEmpty() && (wrapper.data as? PlayTime)?.infos?.isNotEmpty() == true) {
                wrapper
            } else null
        }
    }.getOrNull()
    set(value) {
        // A non-null value is stored only when isPt is true; otherwise nothing is written and the
        // previous value stays. Serialization errors are swallowed.
        when {
            value == null -> putString("playTime", null)
            value.isPt -> runCatching { putString("playTime", PT_GSON.toJson(value)) }
        }
    }
