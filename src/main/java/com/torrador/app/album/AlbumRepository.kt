package com.torrador.app.album

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.remote.inRankOrder
import com.torrador.app.data.remote.rankedSearchIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.concurrent.CancellationException

/**
 * Data access for the `albums` table. Albums are a grouping over `songs`.
 * The fetches embed the owning artist's profile.
 */
class AlbumRepository(private val client: SupabaseClient = SupabaseModule.client) {

    /**
     * Wraps every call so failures come back as Result.failure rather than thrown. Only Exception
     * is caught, so Errors still propagate.
     */
    private inline fun <T> runCatchingAlbum(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Exception) {
            Result.failure(t)
        }

    /** Newest albums with their owning artist, capped at [limit]. */
    suspend fun latest(limit: Long = 12): Result<List<Album>> = runCatchingAlbum {
        client.from(TABLE)
            .select(
                columns = ALBUM_WITH_ARTIST,
            ) {
                order("created_at", Order.DESCENDING)
                limit(limit)
            }
            .decodeList<Album>()
    }

    /** An artist's albums, newest first. */
    suspend fun byArtist(artistId: String): Result<List<Album>> = runCatchingAlbum {
        client.from(TABLE).select(
            columns = ALBUM_WITH_ARTIST,
        ) {
            filter { eq("artist_id", artistId) }
            order("created_at", Order.DESCENDING)
        }.decodeList<Album>()
    }

    /** Albums across several artists, newest first, capped at [limit]. */
    suspend fun byArtistIds(artistIds: Collection<String>, limit: Long = 40): Result<List<Album>> =
        runCatchingAlbum {
            // An empty id list can match nothing, so the request is skipped and an empty list
            // returned.
            if (artistIds.isEmpty()) {
                emptyList()
            } else {
                client.from(TABLE).select(
                    columns = ALBUM_WITH_ARTIST,
                ) {
                    filter { isIn("artist_id", artistIds.toList()) }
                    order("created_at", Order.DESCENDING)
                    limit(limit)
                }.decodeList<Album>()
            }
        }

    /** Upcoming releases with tracks from the given artists, soonest first. */
    suspend fun upcomingByArtistIds(artistIds: Collection<String>, limit: Long = 12): Result<List<Album>> =
        runCatchingAlbum {
            if (artistIds.isEmpty()) {
                emptyList()
            } else {
                client.from(TABLE).select(
                    columns = ALBUM_WITH_ARTIST,
                ) {
                    filter {
                        isIn("artist_id", artistIds.toList())
                        // "Upcoming" is measured against this device's clock at call time, sent as
                        // an ISO-8601 string.
                        gt("release_at", Instant.now().toString())
                        // Releases with no tracks yet are left out.
                        gt("track_count", 0)
                    }
                    // Soonest first, so the limit keeps the nearest releases.
                    order("release_at", Order.ASCENDING)
                    limit(limit)
                }.decodeList<Album>()
            }
        }

    /** Released albums created since [since], newest first. */
    suspend fun releasedSince(since: Instant, limit: Long = 20): Result<List<Album>> =
        runCatchingAlbum {
            client.from(TABLE).select(
                columns = ALBUM_WITH_ARTIST,
            ) {
                filter {
                    // A release_at in the future keeps the album hidden
                    // until it's due.
                    gte("created_at", since.toString())
                    // Albums without tracks are not listed as released.
                    gt("track_count", 0)
                    // Either condition suffices: no release_at means released now, otherwise it
                    // must already be due.
                    or {
                        exact("release_at", null)
                        lte("release_at", Instant.now().toString())
                    }
                }
                order("created_at", Order.DESCENDING)
                limit(limit)
            }.decodeList<Album>()
        }

    /** Released albums in a genre, newest first. */
    suspend fun byGenre(genre: String, limit: Long = 20): Result<List<Album>> =
        runCatchingAlbum {
            client.from(TABLE).select(
                columns = ALBUM_WITH_ARTIST,
            ) {
                filter {
                    eq("genre", genre)
                    gt("track_count", 0)
                    // Hidden until release_at is due.
                    or {
                        exact("release_at", null)
                        lte("release_at", Instant.now().toString())
                    }
                }
                order("created_at", Order.DESCENDING)
                limit(limit)
            }.decodeList<Album>()
        }

    /** Specific albums by id, newest first. */
    suspend fun byIds(albumIds: Collection<String>): Result<List<Album>> =
        runCatchingAlbum {
            // Skips the request when there is nothing to look up.
            if (albumIds.isEmpty()) {
                emptyList()
            } else {
                client.from(TABLE).select(
                    columns = ALBUM_WITH_ARTIST,
                ) {
                    filter { isIn("id", albumIds.toList()) }
                    // Results come back newest first, not in the order of albumIds.
                    order("created_at", Order.DESCENDING)
                }.decodeList<Album>()
            }
        }

    /**
     * Best-ranked albums for [query]; falls back to a title match when the
     * ranked search yields no id list.
     */
    suspend fun search(query: String, limit: Long = 20): Result<List<Album>> =
        runCatchingAlbum {
            val q = query.trim()
            if (q.isEmpty()) {
                emptyList()
            } else {
                // A null result means ranked search was unavailable and triggers the title
                // fallback. An empty list means it ran and found nothing, so no fallback happens.
                val ranked = client.rankedSearchIds("search_album_ids", q, limit)
                if (ranked != null) {
                    if (ranked.isEmpty()) {
                        emptyList()
                    } else {
                        client.from(TABLE).select(
                            columns = ALBUM_WITH_ARTIST,
                        ) {
                            // This fetch has no order, so the rows are put back into ranking order
                            // below.
                            filter { isIn("id", ranked) }
                        }.decodeList<Album>()
                            .inRankOrder(ranked) { it.id }
                    }
                } else {
                    client.from(TABLE).select(
                        columns = ALBUM_WITH_ARTIST,
                    ) {
                        filter {
                            // Case-insensitive substring match on the trimmed query.
                            ilike("title", "%$q%")
                        }
                        order("created_at", Order.DESCENDING)
                        limit(limit)
                    }.decodeList<Album>()
                }
            }
        }

    /** One album with its owning artist, or null when there is none. */
    suspend fun byId(albumId: String): Result<Album?> = runCatchingAlbum {
        client.from(TABLE).select(
            columns = ALBUM_WITH_ARTIST,
        ) {
            // decodeList plus firstOrNull turns a missing row into null instead of a decode
            // failure.
            filter { eq("id", albumId) }
        }.decodeList<Album>().firstOrNull()
    }

    /** Creates an album row and returns it with its owning artist embedded. */
    suspend fun create(
        artistId: String,
        title: String,
        description: String?,
        coverPath: String?,
        releaseAt: String? = null,
        // "album" by default.
        releaseKind: String = "album",
        genre: String? = null,
        // Content advisory and hidden titles.
        isExplicit: Boolean = false,
        hideTrackNames: Boolean = false,
    ): Result<Album> = runCatchingAlbum {
        client.from(TABLE).insert(
            NewAlbum(
                artistId = artistId,
                title = title,
                description = description,
                coverPath = coverPath,
                releaseAt = releaseAt,
                releaseKind = releaseKind,
                isExplicit = isExplicit,
                genre = genre,
                hideTrackNames = hideTrackNames,
            ),
        ) {
            // Returns the inserted row with the artist embedded. decodeSingle fails unless exactly
            // one row comes back.
            select(ALBUM_WITH_ARTIST)
        }.decodeSingle<Album>()
    }

    /**
     * Updates the album's title, description, cover, and (optional) genre.
     * Fails when no row comes back, so a rejected update surfaces.
     * [genre] null leaves the column untouched.
     */
    suspend fun update(
        albumId: String,
        title: String,
        description: String?,
        coverPath: String,
        genre: String? = null,
    ): Result<Album> = runCatchingAlbum {
        client.from(TABLE).update(
            {
                set("title", title)
                set("description", description)
                set("cover_path", coverPath)
                // Skipping set leaves the stored genre as it is. A null genre can't clear it.
                if (genre != null) set("genre", genre)
            },
        ) {
            // If the filter matches nothing or the update is refused, first() throws
            // NoSuchElementException, which becomes a failure.
            filter { eq("id", albumId) }
            select(ALBUM_WITH_ARTIST)
        }.decodeList<Album>().first()
    }

    /**
     * Deletes an album. The deleted id is read back; when none comes back,
     * nothing was removed and the call fails.
     */
    suspend fun delete(albumId: String): Result<Unit> = runCatchingAlbum {
        val rows = client.from(TABLE).delete {
            // Asks for the deleted ids back. The emptiness check below relies on this response.
            select(Columns.list("id"))
            filter { eq("id", albumId) }
        }.decodeList<AlbumIdRow>()
        if (rows.isEmpty()) error("That album could not be deleted.")
    }

    /** Persists the album's running order through the `set_album_track_order` RPC. */
    suspend fun setTrackOrder(albumId: String, songIds: List<String>): Result<Unit> =
        runCatchingAlbum {
            client.postgrest.rpc(
                "set_album_track_order",
                buildJsonObject {
                    put("p_album_id", albumId)
                    // The array keeps songIds in list order, which is the running order passed to
                    // the RPC.
                    put("p_song_ids", buildJsonArray { songIds.forEach { add(it) } })
                },
            )
            // Discards the RPC response so the result is Unit.
            Unit
        }

    private companion object {
        const val SONGS = "songs"
        const val TABLE = "albums"

        /** Albums + their owning artist. */
        val ALBUM_WITH_ARTIST: Columns =
            Columns.raw("*, artist_profiles(id, artist_name, avatar_path)")
    }
}
