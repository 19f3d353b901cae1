package com.torrador.app.song

import android.util.Log
import com.torrador.app.data.DataErrors
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.remote.inRankOrder
import com.torrador.app.data.remote.rankedSearchIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Reads the song feeds from the `songs` table. When the database schema is behind the app, the
 * query shapes that need the missing tables or columns are switched off and the query is retried
 * once.
 */
class FeedRepository(
    private val client: SupabaseClient = SupabaseModule.client
) {
    /**
     * Newest songs first. When the select fails on a schema the database lacks,
     * [noteMissingSchema] records it and the query is run once more.
     */
    suspend fun latestSongs(limit: Long = PAGE_SIZE): Result<List<SongWithArtist>> {
        suspend fun query(): List<SongWithArtist> =
            client.from(SONGS).select(columns = SONG_WITH_ARTIST) {
                order("created_at", Order.DESCENDING)
                limit(limit)
            }.decodeList<SongWithArtist>().released()
        return try {
            Result.success(query())
        } catch (e: Exception) {
            // Rethrow cancellation so a cancelled coroutine stops instead of ending up as a
            // Result.failure.
            if (e is CancellationException) throw e
            // Only a failure that noteMissingSchema accepts gets a retry; any other error is
            // returned at once.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                Result.success(query())
            } catch (retryError: Exception) {
                // The retry happens once: a second failure is returned as is, even if it is
                // another schema error.
                if (retryError is CancellationException) throw retryError
                Result.failure(retryError)
            }
        }
    }

    /** Most-played released songs, highest play count first. */
    suspend fun mostPlayed(limit: Long): Result<List<SongWithArtist>> =
        try {
            Result.success(
                released(
                    client.from("songs")
                        .select(SONG_WITH_ARTIST) {
                            // Never-played songs are left out, so the list can hold fewer than
                            // limit entries, or none.
                            filter { gt("play_count", 0) }
                            order("play_count", Order.DESCENDING)
                            limit(limit)
                        }
                        .decodeList<SongWithArtist>(),
                ),
            )
        } catch (e: CancellationException) {
            // Rethrow cancellation so a cancelled coroutine stops instead of being reported as a
            // failed Result.
            throw e
        } catch (e: Exception) {
            // Only an error that noteMissingSchema accepts gets a retry; any other is returned as
            // is.
            if (!noteMissingSchema(e)) {
                Result.failure(e)
            } else {
                // The schema problem was reported; try the same query once more.
                try {
                    Result.success(
                        released(
                            client.from("songs")
                                .select(SONG_WITH_ARTIST) {
                                    filter { gt("play_count", 0) }
                                    order("play_count", Order.DESCENDING)
                                    limit(limit)
                                }
                                .decodeList<SongWithArtist>(),
                        ),
                    )
                } catch (retryError: CancellationException) {
                    throw retryError
                } catch (retryError: Exception) {
                    // There is only one retry, so a second failure is returned without another
                    // attempt.
                    Result.failure(retryError)
                }
            }
        }

    /**
     * Searches songs through the ranked `search_song_ids` RPC, falling back to a title match
     * when no ranked ids are available, and appends songs tagged with the query.
     * If the first attempt fails on a missing schema, the search runs once more.
     */
    suspend fun searchSongs(query: String): Result<List<SongWithArtist>> {
        try {
            val term = query.trim()
            val ids = client.rankedSearchIds("search_song_ids", term, 50)
            val rows = if (ids == null) {
                // No ranked ids: plain title match, newest first
                client.from("songs")
                    .select(SONG_WITH_ARTIST) {
                        filter { ilike("title", "%$term%") }
                        order("created_at", Order.DESCENDING)
                        limit(50)
                    }
                    .decodeList<SongWithArtist>()
            } else if (ids.isEmpty()) {
                // An empty id list means the ranked search matched nothing, so no songs query is
                // sent.
                emptyList()
            } else {
                val rows = client.from("songs")
                    .select(SONG_WITH_ARTIST) {
                        filter { isIn("id", ids) }
                    }
                    .decodeList<SongWithArtist>()
                // The isIn query does not keep the RPC's ranking, so rows are reordered to match
                // the order of ids.
                rows.inRankOrder(ids) { it.id }
            }
            // Merge songs tagged with this term onto the text-match results (both paths above)
            // — dedupe by id so a song that matches both appears once.
            val tagged = TagRepository(client).songsWithTag(term, limit = 50).getOrDefault(emptyList())
            // seen.add returns false for ids already present, so ranked order comes first and the
            // result holds at most 100 songs.
            val seen = rows.mapTo(LinkedHashSet()) { it.id }
            return Result.success(rows + tagged.filter { seen.add(it.id) })
        } catch (e: CancellationException) {
            // Cancellation must propagate so the coroutine stops; catching it below would turn it
            // into an ordinary failure result.
            throw e
        } catch (e: Exception) {
            // Only a failure that noteMissingSchema accepts earns the single retry; any other
            // error is returned as is.
            if (!noteMissingSchema(e)) return Result.failure(e)
            // Missing schema was noted: run the same search again
            try {
                val term = query.trim()
                val ids = client.rankedSearchIds("search_song_ids", term, 50)
                val rows = if (ids == null) {
                    client.from("songs")
                        .select(SONG_WITH_ARTIST) {
                            filter { ilike("title", "%$term%") }
                            order("created_at", Order.DESCENDING)
                            limit(50)
                        }
                        .decodeList<SongWithArtist>()
                } else if (ids.isEmpty()) {
                    emptyList()
                } else {
                    val rows = client.from("songs")
                        .select(SONG_WITH_ARTIST) {
                            filter { isIn("id", ids) }
                        }
                        .decodeList<SongWithArtist>()
                    rows.inRankOrder(ids) { it.id }
                }
                // Merge tagged songs on this path too, deduplicated by id.
                val tagged = TagRepository(client).songsWithTag(term, limit = 50).getOrDefault(emptyList())
                val seen = rows.mapTo(LinkedHashSet()) { it.id }
                return Result.success(rows + tagged.filter { seen.add(it.id) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The retry fails for good here; there is no third attempt.
                return Result.failure(e)
            }
        }
    }

    /**
     * Artist name search. Ranked ids from the `search_artist_ids` function are loaded from
     * `artist_profiles` in rank order; without ids it falls back to an ILIKE over `artist_name`.
     * A failure accepted by `noteMissingSchema` is retried once.
     */
    suspend fun searchArtists(query: String): Result<List<ArtistSummary>> {
        suspend fun fetch(text: String): List<ArtistSummary> {
            val rankedIds = client.rankedSearchIds("search_artist_ids", text, 50)
            // An empty, non-null id list means the ranked search found nothing, so no row query
            // runs; null selects the name-match fallback instead.
            if (rankedIds != null && rankedIds.isEmpty()) return emptyList()
            return client.from("artist_profiles").select(ARTIST_SEARCH_COLUMNS) {
                // An id filter gives no row order, so rows are re-sorted by rank below.
                if (rankedIds != null) filter { isIn("id", rankedIds) }
                else {
                    // No ranked ids: plain substring match on the name.
                    filter { ilike("artist_name", "%$text%") }
                    limit(50)
                }
            }.decodeList<ArtistSummary>().let { rows ->
                if (rankedIds != null) rows.inRankOrder(rankedIds) { it.id } else rows
            }
        }
        return try {
            Result.success(fetch(query.trim()))
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates rather than becoming a failed Result.
            throw e
        } catch (e: Exception) {
            // Only one retry: a second failure is returned as is.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                Result.success(fetch(query.trim()))
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                Result.failure(retryError)
            }
        }
    }

    /** Looks up the artist profile owned by [userId]; retried once when the schema is reported as missing. */
    suspend fun artistByUserId(userId: String): Result<ArtistSummary?> =
        try {
            // No matching row gives success(null); if several rows match, only the first is kept.
            Result.success(
                client.from("artist_profiles")
                    .select(ARTIST_COLUMNS) { filter { eq("user_id", userId) } }
                    .decodeList<ArtistSummary>()
                    .firstOrNull()
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stops instead
            // of returning a failed Result.
            throw e
        } catch (e: Exception) {
            // Retry only when noteMissingSchema returns true; any other error is returned as a
            // failure at once.
            if (!noteMissingSchema(e)) {
                Result.failure(e)
            } else {
                try {
                    Result.success(
                        client.from("artist_profiles")
                            .select(ARTIST_COLUMNS) { filter { eq("user_id", userId) } }
                            .decodeList<ArtistSummary>()
                            .firstOrNull()
                    )
                } catch (retryError: CancellationException) {
                    throw retryError
                } catch (retryError: Exception) {
                    // The retry runs at most once, and its error replaces the first one.
                    Result.failure(retryError)
                }
            }
        }

    /** Looks up the artist profile with [artistId]; retried once when the schema is reported as missing. */
    suspend fun artistById(artistId: String): Result<ArtistSummary?> =
        try {
            Result.success(
                client.from("artist_profiles")
                    .select(ARTIST_COLUMNS) { filter { eq("id", artistId) } }
                    .decodeList<ArtistSummary>()
                    .firstOrNull()
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Same single-retry rule as artistByUserId, keyed on id instead of user_id.
            if (!noteMissingSchema(e)) {
                Result.failure(e)
            } else {
                try {
                    Result.success(
                        client.from("artist_profiles")
                            .select(ARTIST_COLUMNS) { filter { eq("id", artistId) } }
                            .decodeList<ArtistSummary>()
                            .firstOrNull()
                    )
                } catch (retryError: CancellationException) {
                    throw retryError
                } catch (retryError: Exception) {
                    Result.failure(retryError)
                }
            }
        }

    /** Lee un lote de canciones (con su artista) por id. */
    suspend fun songsByIds(ids: Collection<String>): Result<List<SongWithArtist>> {
        try {
            // An empty id list returns success without querying.
            if (ids.isEmpty()) return Result.success(emptyList())
            val songs = client.from("songs")
                .select(columns = SONG_WITH_ARTIST) {
                    filter { isIn("id", ids.toList()) }
                    order("created_at", Order.DESCENDING)
                }
                .decodeList<SongWithArtist>()
            return Result.success(songs)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a Result.failure.
            throw e
        } catch (e: Exception) {
            // Only a missing-schema error that noteMissingSchema records earns one retry; any
            // other error is returned as is.
            if (!noteMissingSchema(e)) return Result.failure(e)
            // Falta schema y quedó anotado: se repite la misma consulta una vez.
            try {
                if (ids.isEmpty()) return Result.success(emptyList())
                val songs = client.from("songs")
                    .select(columns = SONG_WITH_ARTIST) {
                        filter { isIn("id", ids.toList()) }
                        order("created_at", Order.DESCENDING)
                    }
                    .decodeList<SongWithArtist>()
                return Result.success(songs)
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                // The retry's error is returned; there is no second retry.
                return Result.failure(retryError)
            }
        }
    }

    /** Resolves a set of artist ids to their public profiles. When the
     *  first read fails with an error that [noteMissingSchema] accepts,
     *  the read is tried once more. */
    suspend fun artistsByIds(ids: Collection<String>): Result<List<ArtistSummary>> {
        suspend fun fetch(): List<ArtistSummary> =
            client.from("artist_profiles")
                .select(columns = ARTIST_COLUMNS) {
                    filter { isIn("id", ids.toList()) }
                }
                .decodeList<ArtistSummary>()

        return try {
            // An empty id set yields an empty list without sending a request.
            if (ids.isEmpty()) {
                Result.success(emptyList())
            } else {
                Result.success(fetch())
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stops instead
            // of returning a failed Result.
            throw e
        } catch (e: Exception) {
            if (noteMissingSchema(e)) {
                try { if (ids.isEmpty()) Result.success(emptyList()) else Result.success(fetch()) }
                catch (e2: CancellationException) {
                    throw e2
                }
                catch (e2: Exception) {
                    // Only the second error is reported; the first is dropped, and no further
                    // retry follows.
                    Result.failure(e2)
                }
            } else Result.failure(e)
        }
    }

    /**
     * Songs by any of [artistIds], newest first, at most [limit] rows, read
     * from the `songs` table.
     */
    suspend fun songsByArtistIds(artistIds: Collection<String>, limit: Long): Result<List<SongWithArtist>> =
        try {
            // An empty id set returns an empty success without sending any query.
            val rows = if (artistIds.isEmpty()) emptyList() else {
                client.from("songs")
                    .select(Companion.SONG_WITH_ARTIST) {
                        filter { isIn("artist_id", artistIds.toList()) }
                        // Ordering before the limit makes the cap keep the newest rows, e.g. limit
                        // 20 keeps the 20 latest songs across all listed artists.
                        order("created_at", Order.DESCENDING)
                        limit(limit)
                    }
                    .decodeList<SongWithArtist>()
                    .released()
            }
            Result.success(rows)
        } catch (c: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a failed Result.
            throw c
        } catch (t: Exception) {
            // A missing-schema failure is noted first, then the same query is
            // tried once more; any other failure is returned as is.
            if (noteMissingSchema(t)) {
                try {
                    val rows = if (artistIds.isEmpty()) emptyList() else {
                        client.from("songs")
                            .select(Companion.SONG_WITH_ARTIST) {
                                filter { isIn("artist_id", artistIds.toList()) }
                                order("created_at", Order.DESCENDING)
                                limit(limit)
                            }
                            .decodeList<SongWithArtist>()
                            .released()
                    }
                    Result.success(rows)
                } catch (c: CancellationException) {
                    throw c
                } catch (retryError: Exception) {
                    // The retry's own error is returned and the first failure t is dropped.
                    Result.failure(retryError)
                }
            } else Result.failure(t)
        }

    /** Songs of one album, ordered by track then creation, each with its artist.
     *  A failure that [noteMissingSchema] recognises gets one retry; any other failure is
     *  returned as is. Cancellation is always rethrown. */
    suspend fun songsInAlbum(albumId: String): Result<List<SongWithArtist>> {
        // A local function, so the retry sends the identical filtered and ordered request.
        suspend fun query() = client.from("songs").select(SONG_WITH_ARTIST) {
            filter { eq("album_id", albumId) }
            order("track_number", Order.ASCENDING)
            // Breaks ties between songs sharing a track number.
            order("created_at", Order.ASCENDING)
        }.decodeList<SongWithArtist>()
        // The CancellationException catch must come before the Exception one, because it is itself
        // an Exception; otherwise cancellation would become a failed Result.
        return try {
            Result.success(query())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!noteMissingSchema(e)) return Result.failure(e)
            // Failures here are returned, so the query runs at most twice.
            try {
                Result.success(query())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * All songs for an artist: those where the artist is the primary credit, plus songs the
     * artist has an accepted feature credit on. Newest first.
     *
     * If the first attempt fails on a missing schema, that is noted and the queries are run
     * once more; any other failure is returned as is.
     */
    suspend fun songsByArtist(artistId: String): Result<List<SongWithArtist>> {
        try {
            val primary = client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    filter { eq("artist_id", artistId) }
                    order("created_at", Order.DESCENDING)
                }
                .decodeList<SongWithArtist>()
            // Feature credits not already among the primary songs are loaded in a second query.
            val featureIds = acceptedFeatureSongIds(artistId).filter { id -> primary.none { it.id == id } }
            // With no extra feature songs, the primary list already has the server's newest-first
            // order and needs no re-sort.
            if (featureIds.isEmpty()) return Result.success(primary)
            val featured = client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    filter { isIn("id", featureIds) }
                }
                .decodeList<SongWithArtist>()
            // The feature query is unordered, so the merged list is sorted again by createdAt to
            // keep newest first.
            return Result.success((primary + featured).sortedByDescending { it.createdAt })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only one retry is made; a failure during it goes to the inner handler and is
            // returned, not retried again.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                val primary = client.from("songs")
                    .select(SONG_WITH_ARTIST) {
                        filter { eq("artist_id", artistId) }
                        order("created_at", Order.DESCENDING)
                    }
                    .decodeList<SongWithArtist>()
                val featureIds = acceptedFeatureSongIds(artistId).filter { id -> primary.none { it.id == id } }
                if (featureIds.isEmpty()) return Result.success(primary)
                val featured = client.from("songs")
                    .select(SONG_WITH_ARTIST) {
                        filter { isIn("id", featureIds) }
                    }
                    .decodeList<SongWithArtist>()
                return Result.success((primary + featured).sortedByDescending { it.createdAt })
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                return Result.failure(retryError)
            }
        }
    }

    // Songs by other artists that feature [artistId], newest first, in the full feed shape.
    // If the lookup fails because the schema is missing, it is tried once more.
    suspend fun featuredOn(artistId: String): Result<List<SongWithArtist>> {
        // Two queries joined by hand: the accepted feature song ids, then those songs.
        suspend fun load(): List<SongWithArtist> {
            val ids = acceptedFeatureSongIds(artistId)
            // An empty id list never reaches the isIn query.
            if (ids.isEmpty()) return emptyList()
            return client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    filter { isIn("id", ids) }
                    order("created_at", Order.DESCENDING)
                }
                .decodeList<SongWithArtist>()
                .filter { it.artistId != artistId }
        }
        return try {
            Result.success(load())
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a failed Result.
            throw e
        } catch (e: Exception) {
            // Only errors that noteMissingSchema accepts get a retry; any other error is returned
            // at once.
            if (!noteMissingSchema(e)) return Result.failure(e)
            // A single retry: a second failure is returned as is, with no further attempts.
            try {
                Result.success(load())
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                Result.failure(retryError)
            }
        }
    }

    /** Nuevas publicadas desde [since], sin programadas a futuro. */
    suspend fun newReleases(since: Instant, limit: Long): Result<List<SongWithArtist>> =
        try {
            val q = client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    filter {
                        // Inclusive: a song created exactly at since is included.
                        gte("created_at", since.toString())
                        // Keeps songs with no release date or one already reached, so releases
                        // scheduled for later stay hidden until their time.
                        or {
                            exact("release_at", null)
                            lte("release_at", Instant.now().toString())
                        }
                    }
                    // Newest first, so the limit keeps the most recent rows.
                    order("created_at", Order.DESCENDING)
                    limit(limit)
                }
            Result.success(q.decodeList<SongWithArtist>())
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a failed Result.
            throw e
        } catch (e: Exception) {
            // A missing schema gets exactly one retry of the same query; any other failure is returned.
            if (!noteMissingSchema(e)) {
                Result.failure(e)
            } else {
                try {
                    val q = client.from("songs")
                        .select(SONG_WITH_ARTIST) {
                            filter {
                                gte("created_at", since.toString())
                                or {
                                    exact("release_at", null)
                                    // The cutoff is re-read here, so the retry uses its own
                                    // current time.
                                    lte("release_at", Instant.now().toString())
                                }
                            }
                            order("created_at", Order.DESCENDING)
                            limit(limit)
                        }
                    Result.success(q.decodeList<SongWithArtist>())
                } catch (retryCancel: CancellationException) {
                    throw retryCancel
                } catch (retryError: Exception) {
                    Result.failure(retryError)
                }
            }
        }

    /** Most-recent uploads, newest by `created_at DESC`. When the query fails
     *  because the database schema is older than expected, it is run once more. */
    suspend fun freshUploads(limit: Long = 50): Result<List<SongWithArtist>> {
        // Local function so both attempts send the identical query.
        suspend fun query(): List<SongWithArtist> =
            client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    order(column = "created_at", order = Order.DESCENDING)
                    limit(count = limit)
                }
                .decodeList<SongWithArtist>()
                .released()

        return try {
            Result.success(query())
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped in a failure, so coroutine cancellation
            // still propagates.
            throw e
        } catch (e: Exception) {
            // Retries only when noteMissingSchema returns true; otherwise the first error is
            // returned.
            if (!noteMissingSchema(e)) return Result.failure(e)
            // There is exactly one retry, and its error is returned as is.
            try {
                Result.success(query())
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                Result.failure(retryError)
            }
        }
    }

    /** Latest songs from the given artists; empty when none are given. */
    suspend fun latestFromArtists(
        artistIds: Collection<String>,
        limit: Long,
    ): Result<List<SongWithArtist>> {
        suspend fun fetch(): List<SongWithArtist> {
            // With no artists, no query is sent.
            if (artistIds.isEmpty()) return emptyList()
            return client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    filter { isIn("artist_id", artistIds.toList()) }
                    order("created_at", Order.DESCENDING)
                    // The limit applies in the query, before released() runs on the rows.
                    limit(limit)
                }
                .decodeList<SongWithArtist>()
                .released()
        }

        return try {
            Result.success(fetch())
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it is rethrown here to keep coroutine
            // cancellation from being turned into a Result.failure.
            throw e
        } catch (e: Exception) {
            // A missing schema is noted and the query is tried once more.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                // The retry runs once only, and its failure is returned without checking for a
                // missing schema again.
                Result.success(fetch())
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                Result.failure(retryError)
            }
        }
    }

    /** Top N artistas por seguidores, sin perfiles de oyente. Reintenta una vez si falta el esquema. */
    suspend fun topArtists(limit: Long): Result<List<ArtistSummary>> = try {
        // Se pide el triple para que queden suficientes tras quitar a los oyentes
        val rows = client.from("artist_profiles").select(columns = ARTIST_SEARCH_COLUMNS) {
            order("follower_count", Order.DESCENDING)
            // Even tripled, the list can come back shorter than limit when listeners fill most of
            // the top rows.
            this.limit(count = limit * 3)
        }.decodeList<ArtistSummary>().filterNot { it.isListener }.take(limit.toInt())
        Result.success(rows)
    } catch (e: CancellationException) { throw e } catch (e: Exception) { if (noteMissingSchema(e)) { try { val rows = client.from("artist_profiles").select(columns = ARTIST_SEARCH_COLUMNS) {
        // The same query runs once more only when noteMissingSchema returns true; a second failure
        // is returned in place of the first, and cancellation is rethrown, not wrapped.
        order("follower_count", Order.DESCENDING)
        this.limit(count = limit * 3)
    }.decodeList<ArtistSummary>().filterNot { it.isListener }.take(limit.toInt())
        Result.success(rows)
    } catch (e2: CancellationException) { throw e2 } catch (e2: Exception) { Result.failure(e2) } } else Result.failure(e) }

    /** The artists the featured slot picks from: the most-followed ones. */
    suspend fun featuredCandidates(): Result<List<ArtistSummary>> = topArtists(40)

    /**
     * Rail "Esta semana": top canciones del ranking semanal.
     * Llama al RPC `top_songs_this_week`, después trae las Song de esos ids y las
     * ordena según el ranking (la query `in()` no respeta orden). También lleva
     * prevRank para el badge de movimiento. Si el fallo se debe a un esquema
     * ausente, se reintenta una vez.
     */
    suspend fun topSongsThisWeek(limit: Long = 20): Result<WeeklyChart> {
        suspend fun fetch(): WeeklyChart {
            val ranks = client.postgrest.rpc(
                function = "top_songs_this_week",
                parameters = buildJsonObject { put("p_limit", limit) },
            ).decodeList<WeeklyRank>()
            // An empty ranking returns an empty chart without running the songs query.
            if (ranks.isEmpty()) return WeeklyChart()
            val songIds = ranks.map { it.songId }
            // Ranked ids with no matching song row are skipped below, so the chart can hold fewer
            // songs than ranks.
            val artistById = client.from("songs")
                .select(columns = SONG_WITH_ARTIST) {
                    filter { isIn("id", songIds) }
                }
                .decodeList<SongWithArtist>()
                .associateBy { it.id }
            // Conserva el orden del ranking.
            return WeeklyChart(
                songs = songIds.mapNotNull { artistById[it] },
                plays = ranks.associate { it.songId to it.weeklyPlays },
                previousRanks = ranks.mapNotNull { r -> r.previousRank?.let { r.songId to it } }
                    .toMap(),
            )
        }
        return try {
            Result.success(fetch())
        } catch (e: CancellationException) {
            // Rethrow cancellation so a cancelled coroutine stops instead of being reported as a
            // Result.failure.
            throw e
        } catch (e: Exception) {
            // Retry only when noteMissingSchema returns true, and only once; any other error
            // returns at once.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                Result.success(fetch())
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                // The retry's error is returned and the first error is dropped.
                Result.failure(retryError)
            }
        }
    }

    /**
     * Song ids this artist is credited on as a feature, limited to accepted credits while the
     * `status` column is in use. Failures are passed on to the caller; once the feature table is
     * switched off, the list is empty.
     */
    private suspend fun acceptedFeatureSongIds(artistId: String): List<String> = try {
        client.from("song_features")
            .select(Columns.list("song_id")) {
                filter {
                    eq("artist_id", artistId)
                    // While hasFeatureStatus is false, every credit for the artist counts,
                    // accepted or not.
                    if (hasFeatureStatus) eq("status", "accepted")
                }
            }
            .decodeList<FeatureSongId>()
            .map { it.songId }
    } catch (e: Throwable) {
        if (e is CancellationException || hasFeatureTable) throw e
        emptyList()
    }

    /**
     * Songs in [genre], most-played first, at most [limit] (default 40). Unplayable and
     * collab-pending rows are filtered out locally. When the failure is a missing-schema error
     * the query is tried once more.
     */
    suspend fun songsByGenre(genre: String, limit: Long = 40): Result<List<SongWithArtist>> = try {
        val rows = client.from("songs")
            .select(Companion.SONG_WITH_ARTIST) {
                filter { eq("genre", genre) }
                order("play_count", Order.DESCENDING)
                // The limit applies on the server before released() filters locally, so fewer than
                // limit songs can come back: of 40 rows with 3 unplayable, 37 are returned.
                limit(limit)
            }
            .decodeList<SongWithArtist>()
        Result.success(released(rows))
    } catch (ce: CancellationException) {
        // Cancellation is rethrown so the coroutine still cancels instead of ending as a failed
        // Result.
        throw ce
    } catch (e: Exception) {
        // Only one retry: if the second attempt also fails, that error is returned as is.
        if (!Companion.noteMissingSchema(e)) Result.failure(e) else try {
            val rows = client.from("songs")
                .select(Companion.SONG_WITH_ARTIST) {
                    filter { eq("genre", genre) }
                    order("play_count", Order.DESCENDING)
                    limit(limit)
                }
                .decodeList<SongWithArtist>()
            Result.success(released(rows))
        } catch (ce: CancellationException) {
            throw ce
        } catch (inner: Exception) {
            Result.failure(inner)
        }
    }

    /** Keeps only songs that are playable and not awaiting a collaboration. */
    private fun released(songs: List<SongWithArtist>): List<SongWithArtist> {
        return songs.filter { s -> s.isPlayable && !s.awaitingCollab }
    }

    @JvmName("releasedList")
    private fun List<SongWithArtist>.released(): List<SongWithArtist> = released(this)

    // Retries once when the failure pointed at a missing table or column that has now been switched off.
    private inline fun <T> runCatchingFeed(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown so it is never wrapped as a failure or retried.
            throw e
        } catch (e: Exception) {
            if (noteMissingSchema(e)) {
                try {
                    // The block runs a second time. A second failure is returned as it is, so
                    // there is at most one retry per call.
                    Result.success(block())
                } catch (retryError: CancellationException) {
                    throw retryError
                } catch (retryError: Exception) {
                    Result.failure(retryError)
                }
            } else {
                Result.failure(e)
            }
        }

    data class WeeklyChart(
        val songs: List<SongWithArtist> = emptyList(),
        val plays: Map<String, Long> = emptyMap(),
        val previousRanks: Map<String, Int> = emptyMap()
    )

    @Serializable
    private data class WeeklyRank(
        @SerialName("song_id") val songId: String,
        @SerialName("weekly_plays") val weeklyPlays: Long,
        @SerialName("previous_rank") val previousRank: Int? = null
    )

    /**
     * The flags are process-wide and only ever go from true to false, so every instance uses the
     * narrower shape from then on.
     */
    companion object {
        /**
         * The leading comma lets this embed be appended straight after the last column of a raw
         * select.
         */
        private const val ACCOUNT_EMBED = ",profiles!artist_profiles_user_id_fkey(account_type,is_verified)"
        const val ARTIST_PROFILES = "artist_profiles"
        const val FEATURES = "song_features"
        private const val GUEST_ARTIST =
            "artist_profiles!song_features_artist_id_fkey(id, user_id, artist_name, avatar_path, follower_count)"
        private const val GUESTS = "song_features(artist_id, position, status, $GUEST_ARTIST)"
        /**
         * This is the same as GUESTS but without the status column.
         */
        private const val GUESTS_NO_STATUS = "song_features(artist_id, position, $GUEST_ARTIST)"
        private const val OWNER = "artist_profiles!songs_artist_id_fkey(id, user_id, artist_name, avatar_path)"
        const val PAGE_SIZE = 50L
        const val SONGS = "songs"

        private val ARTIST_WITH_ABOUT = Columns.list(
            "id", "user_id", "artist_name", "avatar_path", "banner_path",
            "biography", "follower_count", "about_photo_path", "about_text", "location", "show_collaborators",
            "show_social_links", "show_location"
        )
        private val ARTIST_WITHOUT_ABOUT = Columns.list(
            "id", "user_id", "artist_name", "avatar_path",
            "banner_path", "biography", "follower_count"
        )
        private val ARTIST_SEARCH_WITH_ABOUT = Columns.raw(
            "id,user_id,artist_name,avatar_path,banner_path,biography,follower_count,about_photo_path,about_text,location,show_collaborators,show_social_links,show_location$ACCOUNT_EMBED"
        )
        private val ARTIST_SEARCH_WITHOUT_ABOUT = Columns.raw(
            "id,user_id,artist_name,avatar_path,banner_path,biography,follower_count$ACCOUNT_EMBED"
        )

        // Song selects, from the full guest embed down to the owner-only form.
        private val SONG_WITH_FEATURES = Columns.raw("*, $OWNER, $GUESTS")
        /**
         * The select steps down from guests with status, to guests without status, to the owner
         * only.
         */
        private val SONG_FEATURES_NO_STATUS = Columns.raw("*, $OWNER, $GUESTS_NO_STATUS")
        private val SONG_WITHOUT_FEATURES = Columns.raw("*, $OWNER")

        // Schema capabilities, assumed present until a query shows otherwise.
        @Volatile
        private var hasFeatureTable = true

        @Volatile
        private var hasFeatureStatus = true

        @Volatile
        private var hasAboutColumns = true

        private val ABOUT_COLUMN_NAMES = listOf(
            "about_photo_path", "about_text", "location", "show_collaborators",
            "show_social_links", "show_location"
        )

        val ARTIST_COLUMNS: Columns
            get() = if (hasAboutColumns) ARTIST_WITH_ABOUT else ARTIST_WITHOUT_ABOUT

        val ARTIST_SEARCH_COLUMNS: Columns
            get() = if (hasAboutColumns) ARTIST_SEARCH_WITH_ABOUT else ARTIST_SEARCH_WITHOUT_ABOUT

        val SONG_WITH_ARTIST: Columns
            get() = when {
                !hasFeatureTable -> SONG_WITHOUT_FEATURES
                !hasFeatureStatus -> SONG_FEATURES_NO_STATUS
                else -> SONG_WITH_FEATURES
            }

        // Switches off the query shape the error points at; true when a retry can succeed.
        fun noteMissingSchema(error: Throwable): Boolean {
            // Network failures never switch a query shape off.
            if (DataErrors.isOffline(error)) return false
            val message = error.message ?: ""
            // The codes are Postgres and PostgREST missing-table or missing-column errors.
            if (!message.contains("does not exist", ignoreCase = true) &&
                !message.contains("42703") &&
                !message.contains("42P01") &&
                !message.contains("PGRST204") &&
                !message.contains("PGRST200")
            ) {
                return false
            }
            val mentionsFeatures = message.contains("song_features", ignoreCase = true)
            // Checked before the table flag: a message naming both song_features and status means
            // only the column is missing, so the whole table must stay on.
            if (hasFeatureStatus && mentionsFeatures && message.contains("status", ignoreCase = true)) {
                hasFeatureStatus = false
                Log.w(
                    "Torrador",
                    "song_features has no status yet -- run migration 0033. Credits show as accepted until then."
                )
                return true
            }
            if (hasFeatureTable && mentionsFeatures) {
                hasFeatureTable = false
                Log.w("Torrador", "song_features is not there yet -- run migration 0024. Credits are off until then.")
                return true
            }
            // Each flag is guarded by its own true check, so a repeated error after the switch
            // returns false and cannot loop.
            if (hasAboutColumns && ABOUT_COLUMN_NAMES.any { message.contains(it, ignoreCase = true) }) {
                hasAboutColumns = false
                Log.w(
                    "Torrador",
                    "About columns are not there yet -- run migrations 0029 and 0030. The About tab is bare until then."
                )
                return true
            }
            return false
        }
    }
}
