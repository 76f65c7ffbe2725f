package com.naver.prismplayer

import android.net.Uri

/**
 * Seek-preview thumbnails packed in sheet images: each sheet holds columnCount x rowCount tiles of
 * tileWidth x tileHeight, row by row, one tile every [interval] ms.
 */
open class SpriteSheet(
    val interval: Long,
    val columnCount: Int,
    val rowCount: Int,
    val tileWidth: Int,
    val tileHeight: Int,
    val urls: List<Uri>
)
