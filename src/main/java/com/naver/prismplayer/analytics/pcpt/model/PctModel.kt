package com.naver.prismplayer.analytics.pcpt.model

/**
 * A play-time ("pcpt") report body.
 */
interface PctModel
