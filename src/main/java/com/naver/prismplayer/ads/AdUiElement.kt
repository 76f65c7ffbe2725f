package com.naver.prismplayer.ads

/**
 * A piece of ad UI (skip button, countdown ...) shown over the player.
 */
interface AdUiElement
