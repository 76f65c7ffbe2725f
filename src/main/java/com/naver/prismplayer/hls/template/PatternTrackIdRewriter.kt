/*
 * Rewrites media segment URIs by replacing every case-insensitive regex match of the template in
 * the full URI with the current track id. ResolvingDataSource calls resolveDataSpec per request,
 * and getTrackId is asked each time.
 */
package com.naver.prismplayer.hls.template

import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.ResolvingDataSource
import com.naver.prismplayer.disposables.toUri
import java.util.regex.Pattern

/**
 * 지정된 템플릿 패턴의 문자열을 바꾸는 [DataSpec] 리라이터
 */
private class PatternTrackIdRewriter(
    template: String,
    private val getTrackId: () -> String?
) : ResolvingDataSource.Resolver {
    /**
     * An invalid regex leaves the pattern null, and every request then passes through unchanged.
     */
    private val pattern = runCatching {
        Pattern.compile(template, Pattern.CASE_INSENSITIVE)
    }.getOrNull()

    override fun resolveDataSpec(dataSpec: DataSpec): DataSpec {
        val pattern = pattern ?: return dataSpec
        val trackId = getTrackId() ?: return dataSpec
        val uri = dataSpec.uri ?: return dataSpec
        val lastPathSegment = uri.lastPathSegment ?: return dataSpec
        // bypassing non-media requests
        if (!lastPathSegment.endsWith(".ts", true) && !lastPathSegment.endsWith(".m4v", true)) {
            // For example, "index.m3u8" is returned as is, while "seg5.TS" qualifies.
            return dataSpec
        }

        // With template "track_\d+" and id "track_2", ".../track_1/seg5.ts" becomes
        // ".../track_2/seg5.ts". replaceAll treats "$" and "\" in the id as replacement syntax.
        return dataSpec.withUri(
            pattern.matcher(uri.toString()).replaceAll(trackId).toUri()
        )
    }
}
