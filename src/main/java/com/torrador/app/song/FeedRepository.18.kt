package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FeedRepository(private val client: SupabaseClient) {

    /**
     * Rail "Esta semana": top canciones del ranking semanal.
     * Llama al RPC `top_songs_this_week`, después trae las Song de esos ids y las
     * ordena según el ranking (la query `in()` no respeta orden). También lleva
     * prevRank para el badge de movimiento. Si el fallo se debe a un esquema
     * ausente, se reintenta una vez.
     */
    suspend fun topSongsThisWeek(limit: Long = 20): Result<WeeklyChart> {
        suspend fun fetch(): WeeklyChart {
            val ranks = client.postgrest.rpc(
                function = "top_songs_this_week",
                parameters = buildJsonObject { put("p_limit", limit) },
            ).decodeList<WeeklyRank>()
            // An empty ranking returns an empty chart without running the songs query.
            if (ranks.isEmpty()) return WeeklyChart()
            val songIds = ranks.map { it.songId }
            // Ranked ids with no matching song row are skipped below, so the chart can hold fewer
            // songs than ranks.
            val artistById = client.from("songs")
                .select(columns = SONG_WITH_ARTIST) {
                    filter { isIn("id", songIds) }
                }
                .decodeList<SongWithArtist>()
                .associateBy { it.id }
            // Conserva el orden del ranking.
            return WeeklyChart(
                songs = songIds.mapNotNull { artistById[it] },
                weeklyPlays = ranks.associate { it.songId to it.weeklyPlays },
                previousRanks = ranks.mapNotNull { r -> r.previousRank?.let { r.songId to it } }
                    .toMap(),
            )
        }
        return try {
            Result.success(fetch())
        } catch (e: CancellationException) {
            // Rethrow cancellation so a cancelled coroutine stops instead of being reported as a
            // Result.failure.
            throw e
        } catch (e: Exception) {
            // Retry only when noteMissingSchema returns true, and only once; any other error
            // returns at once.
            if (!noteMissingSchema(e)) return Result.failure(e)
            try {
                Result.success(fetch())
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                // The retry's error is returned and the first error is dropped.
                Result.failure(retryError)
            }
        }
    }

}
