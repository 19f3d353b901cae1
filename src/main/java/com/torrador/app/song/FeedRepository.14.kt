package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order

import java.time.Instant
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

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
}
