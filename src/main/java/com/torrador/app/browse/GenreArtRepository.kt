/*
 * Fetches the genre_art table's genre, image_path and label_align columns through the Supabase
 * client, decodes each row into a GenreArt, and returns them keyed by genre. A caller gets one map
 * per call, with no caching between calls.
 */
package com.torrador.app.browse

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException

class GenreArtRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    // Cancellation is rethrown; any other failure is returned as a failed Result.
    suspend fun all(): Result<Map<String, GenreArt>> = try {
        Result.success(
            client.from(TABLE)
                .select(Columns.list("genre", "image_path", "label_align"))
                .decodeList<GenreArt>()
                .associateBy { it.genre }
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "genre_art"
    }
}
