package com.torrador.app.playlist

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.CancellationException

/**
 * Playlists in the Supabase `playlists` table.
 */
class PlaylistRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** [userId]'s playlists that are not private, newest first. */
    suspend fun publicByUser(userId: String): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE)
            .select {
                filter {
                    eq("user_id", userId)
                    eq("is_private", false)
                }
            }
            .decodeList<Playlist>()
            .sortedWith(PublicByUserSortedByDescending<Playlist>())
    }

    /** [runCatching] that rethrows [CancellationException]. */
    private inline fun <T> runCatchingPlaylist(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "playlists"
    }
}
