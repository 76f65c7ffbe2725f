/*
 * Maps media URLs and MIME strings to MIME types and track categories for playback.
 * getMimeTypeFromUrl reduces a URL to a bare file name through getFileName, takes the text after
 * the last dot, and tries the case-insensitive EXT_MAP first, then the Smooth Streaming URL
 * pattern, then Android's MimeTypeMap, with BINARY as the fallback. Codec strings and track-type
 * checks go to ExoPlayer's MimeTypes utility. getTopLevelType and getSubType split a type on '/'
 * into lowercase halves, which isApplication then compares against the BASE_TYPE constants.
 */
package com.naver.prismplayer.disposables

import android.webkit.MimeTypeMap
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.MimeTypes as ExoMimeTypes
import java.util.Locale
import java.util.TreeMap

object MimeTypes {

    /**
     * Only letters, digits, underscore, dot, hyphen, parentheses and percent are allowed, so a
     * name with a space or '=' in it, such as "my clip.mp4", makes getFileName return null.
     */
    private val FILENAME_PATTERN = "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+".toRegex()
    /**
     * The match must cover the whole string and ignores case, for example
     * "x.isml/manifest(format=m3u8)" or "x.ism/Manifest".
     */
    private val SS_PATTERN = ".*\\.ism(l)?(/manifest(\\(.+\\))?)?".toRegex(RegexOption.IGNORE_CASE)

    /**
     * With limit 3, a string with two slashes splits into three parts and is rejected, and one
     * with no slash gives one part; "Video/MP4" gives ("video", "mp4"), while "video" and "a/b/c"
     * give null.
     */
    private fun splitMimeType(mimeType: String): Pair<String, String>? =
        mimeType.split('/', limit = 3).let {
            if (it.count() != 2) {
                null
            } else {
                it.first().lowercase(Locale.US) to it.last().lowercase(Locale.US)
            }
        }

    fun audioMimeFromCodecs(codecs: String?): String? = ExoMimeTypes.getAudioMediaMimeType(codecs)

    fun getFileExtension(url: String): String? {
        val fileName = getFileName(url) ?: return null
        // The last dot starts the extension, so "a.tar.gz" gives "gz". No dot gives null.
        val dotIndex = fileName.lastIndexOf('.')

        return if (dotIndex >= 0) {
            // A trailing dot, as in "a.", yields an empty string rather than null.
            fileName.substring(dotIndex + 1)
        } else null
    }

    fun getFileName(url: String): String? {
        // An empty URL returns null early, before any index is searched.
        if (url.isEmpty()) return null
        var fileName = url
        val fragmentIndex = fileName.indexOf('#')
        if (fragmentIndex > 0) {
            fileName = fileName.substring(0, fragmentIndex)
        }
        val queryIndex = fileName.indexOf('?')
        if (queryIndex > 0) {
            fileName = fileName.substring(0, queryIndex)
        }

        // Everything up to and including the last '/' is dropped. The result must then fully
        // match FILENAME_PATTERN, or null is returned.
        val slashIndex = fileName.lastIndexOf('/')
        if (slashIndex >= 0) {
            fileName = fileName.substring(slashIndex + 1)
        }
        return if (fileName.isNotEmpty() && fileName.matches(FILENAME_PATTERN)) {
            fileName
        } else null
    }

    fun getTopLevelType(mimeType: String?) = mimeType?.let {
        splitMimeType(it)?.first
    }

    fun getSubType(mimeType: String?) = mimeType?.let {
        splitMimeType(it)?.second
    }

    fun videoMimeFromCodecs(codecs: String?): String? = ExoMimeTypes.getVideoMediaMimeType(codecs)

    /**
     * Never returns null; every failed step ends in BINARY.
     */
    fun getMimeTypeFromUrl(url: String): String {
        // A URL ending in '/' leaves an empty name, so getFileName gives null and the result is
        // BINARY.
        val fileName = getFileName(url) ?: return BINARY
        val i = fileName.lastIndexOf('.')
        val fileExtension = if (i >= 0) fileName.substring(i + 1) else null
        // Covers both no dot and a trailing dot. For "x.ism/Manifest" the name is "Manifest" with
        // no dot, and the full URL matches SS_PATTERN, so APPLICATION_SS is returned.
        if (fileExtension.isNullOrEmpty()) {
            return if (SS_PATTERN.matches(url)) APPLICATION_SS else BINARY
        }
        // EXT_MAP is checked before the Smooth Streaming pattern, so a listed extension wins;
        // "x.ism" has the unlisted extension "ism" and falls through to SS_PATTERN.
        return EXT_MAP[fileExtension] ?: if (SS_PATTERN.matches(url)) {
            APPLICATION_SS
        } else {
            // A null result from the platform lookup and any Throwable it raises both end in
            // BINARY.
            try {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: BINARY
            } catch (t: Throwable) {
                BINARY
            }
        }
    }

    /**
     * Because splitMimeType lowercases, "APPLICATION/zip" counts as application, but "application"
     * with no slash does not.
     */
    fun isApplication(mimeType: String): Boolean = getTopLevelType(mimeType) == BASE_TYPE_APPLICATION

    // track type codes: 1 audio, 2 video, 3 text
    fun isAudio(mimeType: String): Boolean = ExoMimeTypes.getTrackType(mimeType) == C.TRACK_TYPE_AUDIO

    fun isText(mimeType: String): Boolean = ExoMimeTypes.getTrackType(mimeType) == C.TRACK_TYPE_TEXT

    fun isVideo(mimeType: String): Boolean = ExoMimeTypes.getTrackType(mimeType) == C.TRACK_TYPE_VIDEO

    /**
     * CASE_INSENSITIVE_ORDER makes "MP4" and "mp4" find the same entry. The map is built on first
     * access, which happens only in getMimeTypeFromUrl.
     */
    private val EXT_MAP: TreeMap<String, String> by lazy {
        TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply {
            put("bin", BINARY)
            // Both playlist extensions map to APPLICATION_M3U8, not APPLICATION_HLS.
            put("m3u", APPLICATION_M3U8)
            put("m3u8", APPLICATION_M3U8)
            put("mpd", APPLICATION_MPD)
            put("mp4", VIDEO_MP4)
            put("vtt", TEXT_VTT)
            put("srt", APPLICATION_SUBRIP)
            put("sub", APPLICATION_DVBSUBS)
            put("webm", VIDEO_WEBM)
            put("h263", VIDEO_H263)
            put("h264", VIDEO_H264)
            // "h265" and "hevc" share one value, so the reverse mapping is not one-to-one.
            put("h265", VIDEO_H265)
            put("hevc", VIDEO_H265)
            put("mpeg", VIDEO_MPEG)
            put("avi", VIDEO_AVI)
            put("aac", AUDIO_AAC)
            put("mp4a", AUDIO_MP4)
            put("dts", AUDIO_DTS)
            put("dtshd", AUDIO_DTS_HD)
            put("mpga", AUDIO_MPEG)
            put("weba", AUDIO_WEBM)
            put("zip", APPLICATION_ZIP)
            put("ts", VIDEO_MPEG2_TS)
        }
    }

    /**
     * These match the first element that splitMimeType returns, since that element is already
     * lowercase.
     */
    const val BASE_TYPE_VIDEO = "video"

    const val BASE_TYPE_AUDIO = "audio"

    const val BASE_TYPE_TEXT = "text"

    const val BASE_TYPE_IMAGE = "image"

    const val BASE_TYPE_APPLICATION = "application"


    /**
     * Video Media Mime Type.
     */
    const val VIDEO_MP4 = "video/mp4"

    const val VIDEO_WEBM = "video/webm"

    const val VIDEO_MPEG2_TS = "video/mp2t"

    const val VIDEO_H263 = "video/3gpp"

    const val VIDEO_H264 = "video/avc"

    const val VIDEO_H265 = "video/hevc"

    const val VIDEO_VP8 = "video/x-vnd.on2.vp8"

    const val VIDEO_VP9 = "video/x-vnd.on2.vp9"

    const val VIDEO_AV1 = "video/av01"

    const val VIDEO_MP4V = "video/mp4v-es"

    const val VIDEO_MPEG = "video/mpeg"

    const val VIDEO_MPEG2 = "video/mpeg2"

    const val VIDEO_VC1 = "video/wvc1"

    const val VIDEO_DIVX = "video/divx"

    const val VIDEO_DOLBY_VISION = "video/dolby-vision"

    const val VIDEO_AVI = "video/x-msvideo"

    const val VIDEO_UNKNOWN = "video/x-unknown"

    /**
     * Audio Media Mime Type.
     */
    const val AUDIO_MP4 = "audio/mp4" // M4A.

    const val AUDIO_AAC = "audio/mp4a-latm" // AAC LC

    const val AUDIO_WEBM = "audio/webm"

    const val AUDIO_MPEG = "audio/mpeg" // MP3

    const val AUDIO_MPEG_L1 = "audio/mpeg-L1"

    const val AUDIO_MPEG_L2 = "audio/mpeg-L2"

    const val AUDIO_RAW = "audio/raw" // PCM

    const val AUDIO_ALAW = "audio/g711-alaw"

    const val AUDIO_MLAW = "audio/g711-mlaw"

    const val AUDIO_AC3 = "audio/ac3" // Dolby Digital

    const val AUDIO_E_AC3 = "audio/eac3" //  Dolby Digital Plus

    const val AUDIO_E_AC3_JOC = "audio/eac3-joc" //  Dolby Digital Plus

    const val AUDIO_AC4 = "audio/ac4" // Dolby AC-4

    const val AUDIO_TRUEHD = "audio/true-hd"

    const val AUDIO_DTS = "audio/vnd.dts" // DTS

    const val AUDIO_DTS_HD = "audio/vnd.dts.hd" // DTS-HD

    /**
     * The profile parameter is part of the constant, so getSubType returns
     * "vnd.dts.hd;profile=lbr" for it.
     */
    const val AUDIO_DTS_EXPRESS =
        "audio/vnd.dts.hd;profile=lbr" // DTS Express

    const val AUDIO_VORBIS = "audio/vorbis"

    const val AUDIO_OPUS = "audio/opus"

    const val AUDIO_AMR_NB = "audio/3gpp"

    const val AUDIO_AMR_WB = "audio/amr-wb"

    const val AUDIO_FLAC = "audio/flac" // FLAC

    const val AUDIO_ALAC = "audio/alac"

    const val AUDIO_MSGSM = "audio/gsm"

    const val AUDIO_UNKNOWN = "audio/x-unknown"

    const val AUDIO_MPEG2_TS = "audio/mp2t"

    // Subtitle Media Mime Type
    const val TEXT_VTT = "text/vtt"

    const val TEXT_SSA = "text/x-ssa"

    // Application Media Mime Type
    const val APPLICATION_MP4 = "application/mp4" // ISOBMFF

    /**
     * Returned by getMimeTypeFromUrl whenever no other rule gives a type, and also mapped from the
     * "bin" extension.
     */
    const val BINARY = "application/octet-stream"

    const val APPLICATION_WEBM = "application/webm" // Matroska

    const val APPLICATION_MPD = "application/dash+xml"

    const val APPLICATION_M3U8 = "application/x-mpegURL" // HLS

    /**
     * Not used by EXT_MAP, which maps playlist extensions to APPLICATION_M3U8 instead.
     */
    const val APPLICATION_HLS = "application/vnd.apple.mpegurl"

    /**
     * Returned by getMimeTypeFromUrl when the whole URL matches SS_PATTERN and EXT_MAP has no
     * entry for the extension.
     */
    const val APPLICATION_SS = "application/vnd.ms-sstr+xml"

    const val APPLICATION_ID3 = "application/id3"

    const val APPLICATION_CEA608 = "application/cea-608"

    const val APPLICATION_CEA708 = "application/cea-708"

    const val APPLICATION_SUBRIP = "application/x-subrip" // SRT

    const val APPLICATION_TTML = "application/ttml+xml"

    const val APPLICATION_TX3G = "application/x-quicktime-tx3g"

    const val APPLICATION_MP4VTT = "application/x-mp4-vtt"

    const val APPLICATION_MP4CEA608 = "application/x-mp4-cea-608"

    const val APPLICATION_RAWCC = "application/x-rawcc"

    const val APPLICATION_VOBSUB = "application/vobsub"

    const val APPLICATION_PGS = "application/pgs"

    const val APPLICATION_SCTE35 = "application/x-scte35"

    const val APPLICATION_CAMERA_MOTION = "application/x-camera-motion"

    const val APPLICATION_EMSG = "application/x-emsg"

    const val APPLICATION_DVBSUBS = "application/dvbsubs"

    const val APPLICATION_EXIF = "application/x-exif"

    const val APPLICATION_ICY = "application/x-icy"

    const val APPLICATION_ZIP = "application/zip"
}
