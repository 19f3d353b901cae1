package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.CancellationException

// This file shows part of the FeedRepository class: the lookup of the latest songs
// from a set of artists, with a retry when the database schema is found to be missing.
// Members used here but declared elsewhere in the class:
//   private fun List<SongWithArtist>.released(): List<SongWithArtist>
//   companion object (SONG_WITH_ARTIST, noteMissingSchema)
class FeedRepository(private val client: SupabaseClient) {

    /** Latest songs from the given artists; empty when none are given. */
    suspend fun latestFromArtists(
        artistIds: Collection<String>,
        limit: Long,
    ): Result<List<SongWithArtist>> {
        suspend fun fetch(): List<SongWithArtist> {
            // With no artists, no query is sent.
            if (artistIds.isEmpty()) return emptyList()
            return client.from("songs")
                .select(SONG_WITH_ARTIST) {
                    filter { isIn("artist_id", artistIds.toList()) }
                    order("created_at", Order.DESCENDING)
                    // The limit applies in the query, before released() runs on the rows.
                    limit(limit)
                }
                .decodeList<SongWithArtist>()
                .released()
        }

        return try {
            Result.success(fetch())
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it is rethrown here to keep coroutine
            // cancellation from being turned into a Result.failure.
            throw e
        } catch (e: Exception) {
            // A missing schema is noted and the query is tried once more.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                // The retry runs once only, and its failure is returned without checking for a
                // missing schema again.
                Result.success(fetch())
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                Result.failure(retryError)
            }
        }
    }
}
