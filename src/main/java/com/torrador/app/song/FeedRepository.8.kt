package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.CancellationException

/**
 * Reads songs and artist profiles from Supabase.
 */
class FeedRepository(private val client: SupabaseClient) {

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
}
