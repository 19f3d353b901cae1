package com.torrador.app.song

import com.torrador.app.data.remote.inRankOrder
import com.torrador.app.data.remote.rankedSearchIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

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
}
