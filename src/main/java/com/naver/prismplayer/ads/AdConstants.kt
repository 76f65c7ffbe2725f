/*
 * Constants shared by the ad code: timestamp sentinel values, the error query key, ad group phase
 * names, tracking event names, an extension feature name and an ad system name.
 */
package com.naver.prismplayer.ads

/**
 * -1 marks a timestamp that has no usable value, so it stays distinct from 0, which is a real
 * starting value.
 */
const val INVALID_TIMESTAMP = -1L
const val INITIAL_TIMESTAMP = 0L

// error parameter
const val ERROR_PARAMETER_KEY = "ec"

// ad group phases
const val AD_GROUP_PHASE_PRE_ROLL = "pre"
const val AD_GROUP_PHASE_MID_ROLL = "mid"
const val AD_GROUP_PHASE_POST_ROLL = "post"
const val AD_GROUP_PHASE_NON_LINEAR_OVERLAY = "nonLinearOverlay"
const val AD_GROUP_PHASE_NON_LINEAR = "nonLinear"

// tracking event type
const val TRACKING_EVENT_IMPRESSION = "impression"
const val TRACKING_EVENT_CLICK = "click"
const val TRACKING_EVENT_START = "start"
const val TRACKING_EVENT_FIRST_QUARTILE = "firstQuartile"
const val TRACKING_EVENT_MID_POINT = "midpoint"
const val TRACKING_EVENT_THIRD_QUARTILE = "thirdQuartile"
const val TRACKING_EVENT_PROGRESS = "progress"
const val TRACKING_EVENT_SKIP = "skip"
const val TRACKING_EVENT_COMPLETE = "complete"
const val TRACKING_EVENT_PAUSE = "pause"
const val TRACKING_EVENT_RESUME = "resume"
const val TRACKING_EVENT_CLOSE = "close"
const val TRACKING_EVENT_CLOSE_LINEAR = "closeLinear"
const val TRACKING_EVENT_CREATIVE_VIEW = "creativeView"

// extension type
const val EXTENSION_FEATURE_LOUDNESS_NORMALIZATION = "loudnessNormalization"

// ad system
const val AD_SYSTEM_GLAD = "GLAD"
