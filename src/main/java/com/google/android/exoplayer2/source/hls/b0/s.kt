package com.google.android.exoplayer2.source.hls.b0

import android.net.Uri

/**
 * Callback receiving a Uri together with a value of type n; n is used here only as it stands.
 */
public interface s {
  public fun a(uri: Uri, manifest: n)
}
