package com.naver.prismplayer

import com.naver.prismplayer.api.audioplatform.AudioCloudParams
import com.naver.prismplayer.api.audioplatform.AudioPlayHistoryParams
import com.naver.prismplayer.api.audioplatform.DrmAudioPlayParams

/**
 * AudioCloud Audio를 재생시킬 때 사용한다.
 *
 * @param audioId            AudioCloud Audio 재생을 위한 기본정보
 * @param partnerKey         AudioCloud Audio 재생을 위한 기본정보
 * @param audioCloudParams   AudioCloud Audio 재생을 위한 기본정보(deprecated 생성자 사용시 null 가능)
 * @param title              Audio 제목
 * @param description        Audio 간단 설명
 * @param coverUrl           Audio 커버 이미지 URL
 * @param serviceType        Audio 서비스 종류(deprecated 생성자 사용시 사용 필요)
 * @param kbps               Audio 품질 옵션(deprecated 생성자 사용시 사용 필요)
 * @param playHistoryParams  플레이 이력 표시 설정 정보
 * @param audioAnalyticsParam   분석용 파라미터 (audioId 는 항상 현재 audioId 로 설정된다)
 * @param serviceId    서비스 아이디
 */
class AudioCloudSource : MediaSource {
    /**
     * Preferred constructor; the base gets audioId as its identifier and null for the three fields
     * after it, plus the display metadata.
     */
    constructor(
        audioId: String,
        partnerKey: String,
        audioCloudParams: AudioCloudParams,
        title: String? = null,
        description: String? = null,
        coverUrl: String? = null,
        playHistoryParams: AudioPlayHistoryParams? = null,
        audioAnalyticsParam: AudioAnalyticsParams? = null,
        apiStage: PlayerProperties.ApiStage = PlayerProperties.ApiStage.RELEASE,
        serviceId: Int? = null,

        ) : super(audioId, null, null, null, title, description, coverUrl) {
        this.partnerKey = partnerKey
        this.audioCloudParams = audioCloudParams
        this.playHistoryParams = playHistoryParams
        // The caller's analytics params are copied with audioId replaced, so they always carry
        // this source's audioId; when none are given a fresh instance holding only audioId is
        // used.
        this.audioAnalyticsParam = (audioAnalyticsParam?.copy(audioId = audioId)
            ?: AudioAnalyticsParams(audioId = audioId))
        this.apiStage = apiStage
        this.serviceId = serviceId
        // These legacy fields are always null on this path, where audioCloudParams carries the
        // options.
        serviceType = null
        kbps = null
        // drm is derived from the params type here, so only DrmAudioPlayParams marks the source as
        // DRM; the drm argument exists only on the deprecated constructor.
        drm = audioCloudParams is DrmAudioPlayParams
    }

    @Deprecated(message = "AudioCloud 2.0 생성자 사용.")
    constructor(
        audioId: String,
        partnerKey: String,
        title: String? = null,
        description: String? = null,
        coverUrl: String? = null,
        serviceType: String? = null,
        kbps: String? = null,
        playHistoryParams: AudioPlayHistoryParams? = null,
        audioAnalyticsParam: AudioAnalyticsParams? = null,
        apiStage: PlayerProperties.ApiStage = PlayerProperties.ApiStage.RELEASE,
        serviceId: Int? = null,
        drm: Boolean = false
    ) : super(audioId, null, null, null, title, description, coverUrl) {
        this.partnerKey = partnerKey
        this.serviceType = serviceType
        this.kbps = kbps

        this.playHistoryParams = playHistoryParams
        this.audioAnalyticsParam = (audioAnalyticsParam?.copy(audioId = audioId)
            ?: AudioAnalyticsParams(audioId = audioId))
        this.apiStage = apiStage
        this.serviceId = serviceId
        this.drm = drm

        // The legacy path has no AudioCloudParams, so this stays null and the legacy serviceType
        // and kbps carry the playback options instead.
        audioCloudParams = null
    }

    val partnerKey: String
    /**
     * Null only when the deprecated constructor was used.
     */
    val audioCloudParams: AudioCloudParams?

    @Deprecated(message = "AudioCloud 2.0 생성자 사용.")
    val serviceType: String?

    @Deprecated(message = "AudioCloud 2.0 생성자 사용.")
    val kbps: String?
    var playHistoryParams: AudioPlayHistoryParams?
    var audioAnalyticsParam: AudioAnalyticsParams?

    val apiStage: PlayerProperties.ApiStage
    val serviceId: Int?

    @Deprecated(message = "AudioCloud 2.0 생성자 사용.")
    val drm: Boolean
}
