/*
 * Holds one play of a song: its id and when it was heard.
 */
package com.torrador.app.playback

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer used to encode and decode it.
 */
@Serializable
data class PendingPlay(
    val songId: String,
    val listenedAt: String,
    val playId: String = "",
)
