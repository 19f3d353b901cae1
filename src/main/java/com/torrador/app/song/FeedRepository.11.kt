package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(
    private val client: SupabaseClient,
) {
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
}
