/*
 * A content type counts as 360-degree VR when it contains dimension=360, and null gives false.
 */
package com.naver.prismplayer.ads

fun isVrContentType(contentType: String?) = contentType?.contains("dimension=360") ?: false
