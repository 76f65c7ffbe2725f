/*
 * Shows a full-size cover image on a black background, and shows or hides itself as playback and
 * live status change. Binding subscribes to several UI context values. Each change reruns
 * updateCoverImage, which picks one image source by a fixed priority, or updateVisibility, or
 * both. After unbind, both helpers do nothing because the stored context is cleared.
 */
package com.naver.prismplayer.ui.component

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.naver.prismplayer.disposables.observe
import com.naver.prismplayer.focus.Player
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.ui.NextVideoState
import com.naver.prismplayer.ui.UiComponent
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.extensions.loadUrl

open class VideoCoverView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), UiComponent {
    protected val coverImageView: AppCompatImageView
    /**
     * Set by bind and cleared by unbind; both update helpers return early while it is null.
     */
    private var uiContext: UiContext? = null

    /**
     * Setting a URI loads it at once, even before bind. Once bound, it outranks the drawable and
     * context covers.
     */
    var coverImageUri: Uri? = null
        set(uri) {
            field = uri
            coverImageView.apply { loadCoverImage(this, uri) }
        }

    var coverImageDrawable: Drawable? = null
        set(value) {
            field = value
            coverImageView.setImageDrawable(value)
        }

    override fun bind(ui: UiContext) {
        this.uiContext = ui
        ui.playerState.observe { updateVisibility() }
        ui.coverUri.observe { updateCoverImage() }
        // Live status affects both the chosen image and the visibility.
        ui.liveStatusModel.observe {
            updateCoverImage()
            updateVisibility()
        }
        ui.nextVideoState.observe { updateCoverImage() }
        ui.isNextCoverDisabled.observe { updateCoverImage() }
    }

    override fun unbind(ui: UiContext) {
        uiContext = null
    }

    private fun updateVisibility() {
        uiContext?.let { context ->
            visibility = when (context.liveStatusModel.value.liveStatus) {
                LiveStatus.BOOKED, LiveStatus.ENDED -> View.VISIBLE
                else -> when (context.playerState.value) {
                    Player.State.PLAYING,
                    Player.State.BUFFERING,
                    Player.State.PAUSED -> View.GONE
                    Player.State.ERROR -> View.VISIBLE
                    Player.State.FINISHED -> View.VISIBLE
                    else -> visibility
                }
            }
        }
    }


    /**
     * An overridable hook used for every URI-based image load, including the one in the
     * coverImageUri setter.
     */
    protected open fun loadCoverImage(imageView: ImageView, uri: Uri?) {
        imageView.loadUrl(uri)
    }

    protected fun updateCoverImage() {
        uiContext?.let {
            when {
                // 다음 비디오가 있고 FINISHED 상태일 때는 다음 비디오 커버를 출력한다
                it.playerState.value == Player.State.FINISHED
                        && it.nextVideoState.value == NextVideoState.NEXT_VIDEO
                        && !it.isNextCoverDisabled.value
                -> loadCoverImage(coverImageView, it.nextCoverInfo.value.imageUri)
                // A URI set directly on the view wins over every context source except the
                // next-video cover shown after playback finishes.
                coverImageUri != null -> coverImageUri?.let { loadCoverImage(coverImageView, it) }
                coverImageDrawable != null -> coverImageView.setImageDrawable(coverImageDrawable)
                // Uri.EMPTY is treated as an unset context cover.
                it.coverUri.value != Uri.EMPTY -> loadCoverImage(coverImageView, it.coverUri.value)
                it.liveStatusModel.value.coverImageUrl != null -> loadCoverImage(coverImageView, it.liveStatusModel.value.coverImageUrl)
                // The drawable is read through get(); if that returns null, control falls through
                // to clearing the image.
                it.coverDrawable.value.get() != null -> coverImageView.setImageDrawable(it.coverDrawable.value.get())
                else -> coverImageView.setImageDrawable(null)
            }
        }
    }


    /**
     * The image fills the layout; black shows wherever no image covers it.
     */
    init {
        coverImageView = AppCompatImageView(context)
        addView(coverImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        setBackgroundColor(Color.BLACK)
    }
}
