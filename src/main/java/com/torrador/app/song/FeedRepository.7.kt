package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

    /** Lee un lote de canciones (con su artista) por id. */
    suspend fun songsByIds(ids: Collection<String>): Result<List<SongWithArtist>> {
        try {
            // An empty id list returns success without querying.
            if (ids.isEmpty()) return Result.success(emptyList())
            val songs = client.from("songs")
                .select(columns = SONG_WITH_ARTIST) {
                    filter { isIn("id", ids.toList()) }
                    order("created_at", Order.DESCENDING)
                }
                .decodeList<SongWithArtist>()
            return Result.success(songs)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a Result.failure.
            throw e
        } catch (e: Exception) {
            // Only a missing-schema error that noteMissingSchema records earns one retry; any
            // other error is returned as is.
            if (!noteMissingSchema(e)) return Result.failure(e)
            // Falta schema y quedó anotado: se repite la misma consulta una vez.
            try {
                if (ids.isEmpty()) return Result.success(emptyList())
                val songs = client.from("songs")
                    .select(columns = SONG_WITH_ARTIST) {
                        filter { isIn("id", ids.toList()) }
                        order("created_at", Order.DESCENDING)
                    }
                    .decodeList<SongWithArtist>()
                return Result.success(songs)
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                // The retry's error is returned; there is no second retry.
                return Result.failure(retryError)
            }
        }
    }
}
