package com.torrador.app.album

import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.Timestamps
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Álbum/EP. `releaseAt` permite listar un álbum que aún no salió (ver `isUpcoming`);
 * `hideTrackNames` y `awaitingCollab` vienen tal cual del backend.
 *
 * `created_at` se deja como `String?` (texto crudo, como vino del backend) en vez de
 * un tipo temporal concreto.
 */
@Serializable
data class Album(
    val id: String,
    @SerialName("artist_id") val artistId: String,
    val title: String,
    val description: String? = null,
    @SerialName("cover_path") val coverPath: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("artist_profiles") val artist: ArtistSummary? = null,
    @SerialName("release_at") val releaseAt: String? = null,
    @SerialName("release_kind") val releaseKind: String = "album",
    @SerialName("is_explicit") val isExplicit: Boolean = false,
    val genre: String? = null,
    @SerialName("awaiting_collab") val awaitingCollab: Boolean = false,
    @SerialName("hide_track_names") val hideTrackNames: Boolean = false,
    // Cantidad de canciones; cae a 0 si falta.
    @SerialName("track_count") val trackCount: Int = 0,
) {
    /** `true` si la fecha de lanzamiento es posterior al momento actual. */
    val isUpcoming: Boolean get() = Timestamps.millisOrNull(releaseAt)?.let { it > System.currentTimeMillis() } == true
}
