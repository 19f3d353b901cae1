package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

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
}
