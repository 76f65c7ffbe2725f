/*
 * String keys under which ad-related custom values are stored, such as log and click URLs, the
 * schedule phase, the progress offset and UI visibility.
 */
package com.naver.prismplayer.ads

// custom key
const val AD_LOG_URL = "adLogUrl"
const val AD_CLICK_URL = "adClickUrl"
const val AD_SCHEDULE_PHASE_ROLL = "adSchedulePhaseRoll"
const val AD_PROGRESS_TIME_OFFSET = "adProgressTimeOffset"
const val AD_NONLINEAR_TYPE = "adNonLinearType"
const val AD_UI_SHOW = "adUiShow"
