package com.naver.prismplayer.ui.extensions

import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Loads the image at uri into this view; a null uri cancels any load and clears the view.
 */
fun ImageView.loadUrl(uri: Uri?) {
    // Uses the shared Picasso.get() instance, not an injected one.
    Picasso.get().load(uri).into(this)
}
