package com.naver.prismplayer

class MediaWrapperSource(val media: LoadResult) : MediaSource(
    "media://${media.meta.id}",
    payload = media,
    title = media.meta.title
)
