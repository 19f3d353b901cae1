/*
 * Reads and writes per-user playlist saves in a Supabase table and ranks playlists from them. Each
 * public method runs its queries inside runCatchingSave, so callers get a Result instead of an
 * exception, while coroutine cancellation still propagates. The popular and newest rankings are
 * computed in the client from raw rows. Trending lists and save counts come from database
 * functions called through RPC.
 */
package com.torrador.app.playlist

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Saved playlists, stored per user in the Supabase `playlist_saves` table.
 */
class PlaylistSaveRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    suspend fun savedPlaylistIds(userId: String): Result<List<String>> = runCatchingSave {
        val rows = client.from(TABLE)
            .select(Columns.list("user_id", "playlist_id")) {
                filter { eq("user_id", userId) }
            }
            .decodeList<SaveRow>()
        rows.map { it.playlistId }
    }

    suspend fun save(userId: String, playlistId: String): Result<Unit> = runCatchingSave {
        client.from(TABLE).insert(SaveRow(userId, playlistId))
        // Yields Unit so the Result type does not take on the insert call's return value.
        Unit
    }

    suspend fun unsave(userId: String, playlistId: String): Result<Unit> = runCatchingSave {
        client.from(TABLE).delete {
            filter {
                eq("user_id", userId)
                eq("playlist_id", playlistId)
            }
        }
        Unit
    }

    /** The [limit] most-saved playlist ids of all time, most saves first. */
    suspend fun popular(limit: Int): Result<List<String>> = runCatchingSave {
        val rows = client.from(TABLE)
            .select(Columns.list("user_id", "playlist_id"))
            .decodeList<SaveRow>()
        // Counts are built in the client from every row. The sort is stable, so ties keep
        // first-seen order: rows a, b, a give [a, b]. A negative limit makes take throw, and that
        // comes back as a failure.
        rows.groupingBy { it.playlistId }.eachCount().entries
            .sortedByDescending { it.value }
            .take(limit)
            .map { it.key }
    }

    /** Ids of the [limit] playlists saved most recently, newest save first. */
    suspend fun newest(limit: Int): Result<List<String>> = runCatchingSave {
        // Rows arrive newest first, so distinct keeps each playlist at its latest save: saves p1,
        // p2, p1 yield [p1, p2].
        client.from(TABLE)
            .select(Columns.list("user_id", "playlist_id")) {
                order("created_at", Order.DESCENDING)
            }
            .decodeList<SaveRow>()
            .map { it.playlistId }
            .distinct()
            .take(limit)
    }

    /** Most-saved playlist ids over [days], at most [limit]. */
    suspend fun trending(days: Int = 14, limit: Int = 12): Result<List<String>> =
        runCatchingSave {
            val rows = client.postgrest.rpc(
                "trending_playlists",
                buildJsonObject { put("p_days", days); put("p_limit", limit) },
            ).decodeList<SaveCountRow>()
            rows.map { it.playlistId }
        }

    /** Global save counts for a batch of playlist ids. */
    suspend fun saveCounts(playlistIds: List<String>): Result<Map<String, Long>> =
        runCatchingSave {
            // An empty batch returns early without calling the database.
            if (playlistIds.isEmpty()) return@runCatchingSave emptyMap()
            val rows = client.postgrest.rpc(
                "playlist_save_counts",
                buildJsonObject { put("p_playlist_ids", buildJsonArray { playlistIds.forEach { add(it) } }) },
            ).decodeList<SaveCountRow>()
            // If the function returns an id twice, associate keeps the last count.
            rows.associate { it.playlistId to it.saves }
        }

    /**
     * Being inline lets the block call suspend functions. Rethrowing cancellation stops a
     * cancelled coroutine from being reported as an ordinary failure.
     */
    private inline fun <T> runCatchingSave(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "playlist_saves"
    }
}
