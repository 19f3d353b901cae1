package com.torrador.app.upload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializes as {"song_id": ...}; private, so visible only in this file.
 */
@Serializable
private data class LikeSongId(@SerialName("song_id") val songId: String)
