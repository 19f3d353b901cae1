package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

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
}
