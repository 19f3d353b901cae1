package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

// This file shows part of the FeedRepository class. This part runs the lookup of the songs
// on one album, with a retry when the schema is found to be missing.
// Members of the class that this part uses, declared in other parts:
//   companion object {
//       val SONG_WITH_ARTIST: Columns
//       fun noteMissingSchema(e: Throwable): Boolean
//   }
class FeedRepository(private val client: SupabaseClient) {

    /** Songs of one album, ordered by track then creation, each with its artist.
     *  A failure that [noteMissingSchema] recognises gets one retry; any other failure is
     *  returned as is. Cancellation is always rethrown. */
    suspend fun songsInAlbum(albumId: String): Result<List<SongWithArtist>> {
        // A local function, so the retry sends the identical filtered and ordered request.
        suspend fun query() = client.from("songs").select(SONG_WITH_ARTIST) {
            filter { eq("album_id", albumId) }
            order("track_number", Order.ASCENDING)
            // Breaks ties between songs sharing a track number.
            order("created_at", Order.ASCENDING)
        }.decodeList<SongWithArtist>()
        // The CancellationException catch must come before the Exception one, because it is itself
        // an Exception; otherwise cancellation would become a failed Result.
        return try {
            Result.success(query())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!noteMissingSchema(e)) return Result.failure(e)
            // Failures here are returned, so the query runs at most twice.
            try {
                Result.success(query())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

}
