package com.google.android.exoplayer2.source.hls

import android.net.Uri
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist

/**
 * Callback receiving a Uri together with the HLS playlist loaded from it.
 */
public interface HlsManifestListener {
  /**
   * The manifest may be a multivariant or a media playlist, as loaded from uri.
   */
  public fun onManifestLoaded(uri: Uri, manifest: HlsPlaylist)
}
