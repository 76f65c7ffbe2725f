/*
 * Empty marker interface that declares no members.
 */
package com.naver.prismplayer.ui

interface UiMarker
