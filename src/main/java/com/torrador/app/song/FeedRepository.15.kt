package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

/**
 * Reads the song feed out of Supabase Postgres.
 */
class FeedRepository(private val client: SupabaseClient) {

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
}
