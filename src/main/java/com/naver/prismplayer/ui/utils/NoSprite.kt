package com.naver.prismplayer.ui.utils

import com.naver.prismplayer.SpriteSheet

/**
 * A sprite sheet without images, for media that have none.
 */
class NoSprite : SpriteSheet(1000L, 1, 1, 0, 0, emptyList())
