package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.CancellationException

// ---------- Repositorio ----------

class FeedRepository(private val client: SupabaseClient) {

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
}
