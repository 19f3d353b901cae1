/*
 * Serializable queue snapshot; every field has a default, so absent keys decode to an empty queue.
 */
package com.torrador.app.playback

import kotlinx.serialization.Serializable

@Serializable
data class SavedQueue(
    val tracks: List<SavedTrack> = emptyList(),
    val source: String? = null,
    val albumId: String? = null,
)
