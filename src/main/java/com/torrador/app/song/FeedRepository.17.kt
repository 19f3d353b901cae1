package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {
    // Métodos de instancia (SIN private => accesibles desde afuera)
    //Consultas
    /** Top N artistas por seguidores, sin perfiles de oyente. Reintenta una vez si falta el esquema. */
    suspend fun topArtists(limit: Long): Result<List<ArtistSummary>> = try {
        // Se pide el triple para que queden suficientes tras quitar a los oyentes
        val rows = client.from("artist_profiles").select(columns = ARTIST_SEARCH_COLUMNS) {
            order("follower_count", Order.DESCENDING)
            // Even tripled, the list can come back shorter than limit when listeners fill most of
            // the top rows.
            this.limit(count = limit * 3)
        }.decodeList<ArtistSummary>().filterNot { it.isListener }.take(limit.toInt())
        Result.success(rows)
    } catch (e: CancellationException) { throw e } catch (e: Exception) { if (noteMissingSchema(e)) { try { val rows = client.from("artist_profiles").select(columns = ARTIST_SEARCH_COLUMNS) {
        // The same query runs once more only when noteMissingSchema returns true; a second failure
        // is returned in place of the first, and cancellation is rethrown, not wrapped.
        order("follower_count", Order.DESCENDING)
        this.limit(count = limit * 3)
    }.decodeList<ArtistSummary>().filterNot { it.isListener }.take(limit.toInt())
        Result.success(rows)
    } catch (e2: CancellationException) { throw e2 } catch (e2: Exception) { Result.failure(e2) } } else Result.failure(e) }
}
