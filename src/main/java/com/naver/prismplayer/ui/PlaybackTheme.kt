/*
 * Maps each playback mode (content, ad and out-stream ad) to the Android color and drawable
 * resource IDs that style the player, chiefly its seek bar. Each constant overrides the same three
 * abstract getters, so callers pick a theme and read IDs without branching on the mode.
 */
package com.naver.prismplayer.ui

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.sybetia.byapps.R

/**
 * Adding a constant requires overriding all three abstract getters, or it fails to compile.
 */
enum class PlaybackTheme {
    CONTENT {
        @get:ColorRes
        override val primaryColor: Int
            get() {
                return R.color.content_primary_color
            }

        @get:DrawableRes
        override val seekBarProgressDrawableId: Int
            get() {
                return R.drawable.content_seek_bar_progress
            }

        @get:DrawableRes
        override val seekBarThumbDrawableId: Int
            get() {
                return R.drawable.content_seek_bar_thumb
            }
    },

    AD {
        @get:ColorRes
        override val primaryColor: Int
            get() {
                return R.color.ad_primary_color
            }

        @get:DrawableRes
        override val seekBarProgressDrawableId: Int
            get() {
                return R.drawable.ad_seek_bar_progress
            }

        @get:DrawableRes
        override val seekBarThumbDrawableId: Int
            get() {
                return R.drawable.ad_seek_bar_thumb
            }
    },

    OUT_STREAM_AD {

        @get:ColorRes
        override val primaryColor: Int
            get() {
                return R.color.out_stream_ad_primary_color
            }

        @get:DrawableRes
        override val seekBarProgressDrawableId: Int
            get() {
                return R.drawable.out_stream_ad_seek_bar_progress
            }

        @get:DrawableRes
        override val seekBarThumbDrawableId: Int
            get() {
                return R.drawable.out_stream_ad_seek_bar_thumb
            }
    };

    /**
     * Returns a resource ID, not a Drawable, so callers must resolve it against resources.
     */
    @get:DrawableRes
    abstract val seekBarProgressDrawableId: Int

    @get:DrawableRes
    abstract val seekBarThumbDrawableId: Int

    /**
     * Annotated as a color resource ID, so lint flags passing it where a raw color int is
     * expected.
     */
    @get:ColorRes
    abstract val primaryColor: Int
}
