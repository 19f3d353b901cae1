/*
 * Serializable pairing of one tag with a song, whose id is read from the song_id field.
 */
package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SongTagRow(
    @SerialName("song_id") val songId: String,
    val tag: String,
)
