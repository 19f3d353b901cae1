package com.torrador.app.browse

import kotlinx.serialization.Serializable

/** One stored set: a title, a description, the ordered song IDs, when it was generated, and a signal
 *  score. */
@Serializable
data class StoredPlaylist(
    val id: String,
    val title: String,
    val description: String,
    val songIds: List<String>,
    val generatedAt: Long,
    val signal: Int = 0,
)
