package com.naver.prismplayer.disposables

import java.util.Locale

/**
 * The default locale is read at each call, so a locale change is seen.
 */
object RegionProvider {
    /**
     * The country of the default locale ("KR", "US" ...), or null when the locale names none.
     */
    @JvmStatic
    fun currentRegion(): String? = Locale.getDefault().country.takeIf { it.isNotEmpty() }
}
