package com.google.android.exoplayer2.source.hls.b0

import android.net.Uri
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist

/**
 * Callback receiving a Uri together with the HLS playlist loaded from it.
 */
public interface s {
  public fun a(uri: Uri, manifest: HlsPlaylist)
}
