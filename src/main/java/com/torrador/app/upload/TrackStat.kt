package com.torrador.app.upload

import com.torrador.app.song.Song

/** A track paired with its like count. */
data class TrackStat(val song: Song, val likes: Int)
