package com.torrador.app.playlist

/** Who added an entry to a playlist and when. */
internal data class PlaylistAddition(val userId: String, val addedAt: String?)
