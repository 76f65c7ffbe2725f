/*
 * An ad provider is anything that can also act as a display container target.
 */
package com.naver.prismplayer.ads

interface AdProvider : DisplayContainerTarget
