package com.torrador.app.song

import com.torrador.app.album.AlbumRepository
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.listen.AlsoOnRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.time.Instant
import java.util.concurrent.CancellationException

/**
 * Songs belonging to an artist profile.
 */
class SongRepository(private val client: SupabaseClient = SupabaseModule.client) {

    private companion object {
        const val TABLE = "songs"
        const val ALBUMS = "albums"
        const val FEATURES = "song_features"
        private const val FEATURES_TABLE = "song_features"
    }

    suspend fun listByArtist(artistId: String): Result<List<Song>> = runCatchingSong {
        client.from(TABLE)
            .select(Columns.ALL) {
                filter { eq("artist_id", artistId) }
                order(column = "created_at", order = Order.DESCENDING)
            }
            .decodeList()
    }

    suspend fun create(
        artistId: String,
        title: String,
        description: String?,
        audioPath: String,
        artworkPath: String?,
        durationMs: Int?,
        genre: String,
        albumId: String?,
        trackNumber: Int? = null,
        isExplicit: Boolean = false,
        isAi: Boolean = false,
        releaseAt: String? = null,
        availableEarly: Boolean = false,
    ): Result<Song> = runCatchingSong {
        client.from(TABLE)
            .insert(NewSong(artistId, title, description, audioPath, artworkPath, durationMs, genre, albumId, trackNumber, isExplicit, isAi, releaseAt, availableEarly)) {
                // Asks the server to return the inserted row so it can be decoded.
                select()
            }
            .decodeList<Song>()
            .first()
    }

    /**
     * Publish a single: the song row, then its "also on" links and its featured artists. Only the
     * song row decides the result; the links and credits are written after it, best effort, and a
     * credited song is read again as the credits left it. A scheduled single is a one-track release
     * of kind "single": its album comes first (its failure is the publish's), the song is its track 1,
     * and the album goes again if the song can't be made.
     */
    suspend fun addSong(
        artistId: String,
        title: String,
        audioPath: String,
        artworkPath: String?,
        genre: String,
        durationMs: Int?,
        isExplicit: Boolean,
        isAi: Boolean,
        featureArtistIds: List<String>,
        releaseAt: String?,
        alsoOn: Map<String, String>?,
    ): Result<Song> {
        val albums = AlbumRepository(client)
        val album = releaseAt?.let {
            albums.create(artistId, title, null, artworkPath, releaseAt, "single", genre, isExplicit).getOrElse { return Result.failure(it) }
        }
        return create(
            artistId, title, "", audioPath, artworkPath, durationMs, genre, album?.id, album?.let { 1 },
            isExplicit = isExplicit, isAi = isAi, releaseAt = releaseAt,
        ).onFailure { album?.let { albums.delete(it.id) } }.mapCatching { song ->
            if (alsoOn != null) {
                AlsoOnRepository(client).setFor("songs", song.id, alsoOn)
                album?.let { AlsoOnRepository(client).setFor("albums", it.id, alsoOn) }
            }
            if (featureArtistIds.isEmpty() || setFeatures(song.id, featureArtistIds).isFailure) return@mapCatching song
            // Read again: offering credits changes whether the song waits for its collaborators.
            runCatchingSong { client.from(TABLE).select { filter { eq("id", song.id) } }.decodeList<Song>().firstOrNull() }.getOrNull() ?: song
        }
    }

    /** The artist's released singles (no album, release time passed), newest first. */
    suspend fun releasedSingles(artistId: String): Result<List<Song>> = listByArtist(artistId).map { songs ->
        val now = Instant.now()
        songs.filter { song ->
            song.albumId == null &&
                song.releaseAt?.let { runCatching { Instant.parse(it) }.getOrNull()?.isAfter(now) } != true
        }
    }

    /** Put an existing song on [albumId]; its track number comes from the album's track order. */
    suspend fun attachReleasedSong(songId: String, albumId: String): Result<Unit> = runCatchingSong {
        client.from(TABLE).update({ set("album_id", albumId) }) {
            filter { eq("id", songId) }
            select(Columns.list("id"))
        }.decodeList<IdRow>().first()
        Unit
    }

    suspend fun update(
        songId: String,
        title: String,
        description: String?,
        artworkPath: String?,
        albumId: String?,
        trackNumber: Int?,
        genre: String? = null,
        isExplicit: Boolean? = null,
        isAi: Boolean? = null,
    ): Result<Song> = runCatchingSong {
        client.from(TABLE)
            .update({
                set("title", title)
                set("description", description)
                set("artwork_path", artworkPath)
                set("album_id", albumId)
                set("track_number", trackNumber)
                // A null genre or flag leaves the column unchanged, while a null artworkPath,
                // albumId or trackNumber clears it.
                if (genre != null) set("genre", genre)
                if (isExplicit != null) set("is_explicit", isExplicit)
                if (isAi != null) set("is_ai", isAi)
            }) {
                // If no row has this id the returned list is empty, first() throws, and the call
                // yields a failure.
                filter { eq("id", songId) }
                select()
            }
            .decodeList<Song>()
            .first()
    }

    suspend fun delete(songId: String): Result<Unit> = runCatchingSong {
        // Deleting an id that has no row still returns success.
        client.from(TABLE).delete { filter { eq("id", songId) } }
        Unit
    }

    /**
     * Offer [artistIds] as featured artists on [songId] through the `offer_collabs`
     * RPC; duplicate ids are dropped before sending.
     */
    suspend fun setFeatures(songId: String, artistIds: List<String>): Result<Unit> = runCatchingSong {
        client.postgrest.rpc(
            function = "offer_collabs",
            parameters = buildJsonObject {
                put("p_song_id", songId)
                // distinct keeps the first occurrence of each id, so the order is preserved.
                putJsonArray("p_artist_ids") { artistIds.distinct().forEach { add(it) } }
            }
        )
        Unit
    }

    /** Featured artists on a song, with their current invite status. */
    suspend fun featuresFor(songId: String): Result<List<SongFeature>> = runCatchingSong {
        client.from(FEATURES_TABLE)
            .select(Columns.raw(
                "artist_id, position, status, artist_profiles!song_features_artist_id_fkey(id, user_id, artist_name, avatar_path, follower_count)"
            )) {
                filter { eq("song_id", songId) }
                order(column = "position", order = Order.ASCENDING)
            }
            .decodeList<SongFeature>()
    }

    /**
     * Accept or decline a collab tag on [songId].
     */
    suspend fun respondToCollab(songId: String, accept: Boolean): Result<Unit> = runCatchingSong {
        client.postgrest.rpc(
            function = "respond_to_collab",
            parameters = buildJsonObject {
                put("p_song_id", songId)
                put("p_accept", accept)
            }
        )
        Unit
    }

    /**
     * Cancellation is rethrown so coroutine cancellation propagates instead of becoming a failed
     * Result.
     */
    private inline fun <T> runCatchingSong(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Whether anything else still references this artwork path — another song's
     * `artwork_path` or an album's `cover_path`.
     */
    suspend fun artworkUsedElsewhere(path: String, exceptSongId: String? = null): Boolean = try {
        val inSong = run {
            client.from(TABLE).select(Columns.list("id")) {
                filter {
                    eq("artwork_path", path)
                    // Excluding the song being edited keeps its own reference from counting.
                    if (exceptSongId != null) neq("id", exceptSongId)
                }
                // Only existence matters, so one row is enough.
                limit(1)
            }.decodeList<IdRow>().isNotEmpty()
        }
        // Albums are queried only when no song matched, because || short-circuits.
        inSong || client.from(ALBUMS).select(Columns.list("id")) {
            filter { eq("cover_path", path) }
            limit(1)
        }.decodeList<IdRow>().isNotEmpty()
    } catch (e: CancellationException) { throw e } catch (_: Exception) { true } // err on safe
}

/**
 * Serializable via kotlinx; being private, only this file can use it.
 */
@Serializable
private data class IdRow(val id: String)
