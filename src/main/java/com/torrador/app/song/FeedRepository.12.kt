package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {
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
}
