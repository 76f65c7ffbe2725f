/*
 * Chooses the live or VOD thumbnail loader, and picks VOD when isLive is omitted.
 */
package com.naver.prismplayer.ui

fun create(imageLoader: ImageLoader, isLive: Boolean = false): ThumbnailLoaderBase {
    return if (isLive) {
        LiveThumbnailLoader(imageLoader)
    } else {
        VodThumbnailLoader(imageLoader)
    }
}
