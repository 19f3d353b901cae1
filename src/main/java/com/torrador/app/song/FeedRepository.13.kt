package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

    /** Whether the `status` column of song_features is used to limit credits to accepted ones. */
    @Volatile private var hasFeatureStatus: Boolean = true

    /**
     * Song ids this artist is credited on as a feature, limited to accepted credits while the
     * `status` column is in use. Any failure yields an empty list.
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

}
