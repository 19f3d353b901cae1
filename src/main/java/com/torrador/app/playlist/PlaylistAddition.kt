package com.torrador.app.playlist

/** Who added an entry to a playlist and when. */
data class PlaylistAddition(val userId: String, val addedAt: String?)
