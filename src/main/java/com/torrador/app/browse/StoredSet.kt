package com.torrador.app.browse

import kotlinx.serialization.Serializable

/** A group of stored playlists, serialized together. */
@Serializable
data class StoredSet(
    val playlists: List<StoredPlaylist> = emptyList(),
)
