package com.torrador.app.notifications

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.datetime.Clock
import java.util.concurrent.CancellationException

/**
 * Reads notifications from the Supabase `notifications` table and marks them
 * as read.
 */
class NotificationRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    /** Last [limit] notifications for [userId], newest first. */
    suspend fun recent(userId: String, limit: Long = 50): Result<List<AppNotification>> = runCatchingNotification {
        client.from(TABLE)
            .select(WITH_ACTOR) {
                filter { eq("user_id", userId) }
                order("created_at", Order.DESCENDING)
                // The limit applies after the descending sort, so it keeps the newest rows.
                limit(limit)
            }
            .decodeList<AppNotification>()
    }

    /** Fetches a single notification by id with the actor relation joined, or null if none matches. */
    suspend fun byId(notificationId: String): Result<AppNotification?> = runCatchingNotification {
        // Decoding as a list means no match gives null rather than an error.
        client.from(TABLE)
            .select(WITH_ACTOR) {
                filter { eq("id", notificationId) }
            }
            .decodeList<AppNotification>()
            .firstOrNull()
    }

    /** Marks every unread notification for [userId] as read. */
    suspend fun markAllRead(userId: String): Result<Unit> = runCatchingNotification {
        // The timestamp comes from the device clock, stored as an ISO-8601 string.
        client.from(TABLE).update({ set("read_at", Clock.System.now().toString()) }) {
            filter {
                eq("user_id", userId)
                // This is an IS NULL filter, so rows already read keep their original read_at.
                exact("read_at", null)
            }
        }
        Unit
    }

    private inline fun <T> runCatchingNotification(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (t: Exception) {
        Result.failure(t)
    }

    private companion object {
        const val TABLE = "notifications"

        /**
         * Embeds the actor profile, the related comment and the related song
         * in one query. The `!fk_name` hints pick the foreign key used for each join.
         */
        val WITH_ACTOR = Columns.raw(
            "*, " +
                "profiles!notifications_actor_id_fkey(id, username, avatar_path), " +
                "song_comments!notifications_comment_id_fkey(id, body), " +
                "songs!notifications_song_id_fkey(id, title, artwork_path)",
        )
    }
}
