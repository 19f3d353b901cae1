/*
 * Reads, adds and removes rows of a user's liked songs through the Supabase Postgrest client. Each
 * public call wraps its query in runCatchingLike, so callers get a Result rather than an
 * exception.
 */
package com.torrador.app.social

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

/**
 * Server-side favorites (likes) of a user, stored in the "likes" table.
 *
 * A backend failure surfaces as [Result.failure]; cancellation is rethrown.
 */
class LikeRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    private companion object {
        const val TABLE = "likes"
    }

    /** The signed-in user's own liked song ids, newest-first. */
    suspend fun likedSongIds(userId: String): Result<List<String>> = runCatchingLike {
        client.from(TABLE)
            .select(Columns.list("song_id", "created_at")) {
                filter { eq("user_id", userId) }
                // The server does the sorting, and the map below keeps that order while dropping
                // created_at.
                order(column = "created_at", order = Order.DESCENDING)
            }
            .decodeList<LikeOrderRow>()
            .map(LikeOrderRow::songId)
    }

    /**
     * Inserts one row; anything the backend rejects comes back as Result.failure.
     */
    suspend fun like(userId: String, songId: String): Result<Unit> = runCatchingLike {
        client.from(TABLE).insert(
            values = listOf(LikeRow(userId = userId, songId = songId)),
        )
    }

    suspend fun unlike(userId: String, songId: String): Result<Unit> = runCatchingLike {
        client.from(TABLE).delete {
            // Both filters apply together, so only this user's row for this song is deleted.
            filter {
                eq("user_id", userId)
                eq("song_id", songId)
            }
        }
    }

    /**
     * Being inline lets the block call suspend functions from the suspending callers.
     */
    private inline fun <T> runCatchingLike(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }
}
