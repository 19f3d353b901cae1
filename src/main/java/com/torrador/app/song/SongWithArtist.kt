package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A song together with its primary artist ([artist]) and its featured
 * artists ([features]).
 */
@Serializable
data class SongWithArtist(
    val id: String,
    @SerialName("artist_id") val artistId: String,
    val title: String,
    val description: String? = null,
    @SerialName("audio_path") val audioPath: String,
    @SerialName("artwork_path") val artworkPath: String? = null,
    @SerialName("duration_ms") val durationMs: Int? = null,
    @SerialName("album_id") val albumId: String? = null,
    @SerialName("track_number") val trackNumber: Int? = null,
    val genre: String? = null,
    @SerialName("play_count") val playCount: Long = 0,
    @SerialName("is_explicit") val isExplicit: Boolean = false,
    @SerialName("is_ai") val isAi: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("awaiting_collab") val awaitingCollab: Boolean = false,
    @SerialName("artist_profiles") val artist: ArtistSummary? = null,
    /** All feature rows, accepted or not (absent → []). */
    @SerialName("song_features") val features: List<SongFeature> = emptyList(),
    /** Scheduled release time. */
    @SerialName("release_at") val releaseAt: String? = null,
    /** When true, the song is playable even before [releaseAt]. */
    @SerialName("available_early") val availableEarly: Boolean = false,
) {
    /**
     * availableEarly wins over any releaseAt; otherwise the song is playable once
     * Timestamps.isFuture(releaseAt) is false.
     */
    val isPlayable: Boolean get() = availableEarly || !Timestamps.isFuture(releaseAt)
    /**
     * Everybody credited on the track: the primary artist first, then the
     * accepted features ordered by position. Pending features are excluded.
     */
    val creditedArtists: List<ArtistSummary>
        get() = listOfNotNull(artist) +
            features.filter { it.isAccepted }
                .sortedBy { it.position }
                .mapNotNull { it.artist }

    /**
     * Example: primary "A", accepted features "B" (position 2) and "C" (position 1) give "A, C,
     * B".
     */
    val creditLine: String get() = creditedArtists.joinToString(", ") { it.artistName }
    /**
     * True exactly when at least one feature adds a name to creditedArtists; accepted rows whose
     * artist is null do not count.
     */
    val hasFeatures: Boolean get() = features.any { it.isAccepted && it.artist != null }

    /**
     * The artist, features, releaseAt, availableEarly and awaitingCollab fields are not passed on,
     * so playability and credits cannot be worked out from the returned Song.
     */
    fun toSong() = Song(
        id = id,
        artistId = artistId,
        title = title,
        description = description,
        audioPath = audioPath,
        artworkPath = artworkPath,
        durationMs = durationMs,
        albumId = albumId,
        trackNumber = trackNumber,
        genre = genre,
        playCount = playCount,
        isExplicit = isExplicit,
        isAi = isAi,
        createdAt = createdAt,
    )
}
