package com.torrador.app.backgrounds

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.storage.ImageStorage
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.coroutines.cancellation.CancellationException

/**
 * Background gallery and per-user pick. Whether a background may be applied is resolved
 * server-side by `can_use_backgrounds()` (read in [canUse]).
 */
class BackgroundRepository(
    private val client: SupabaseClient = SupabaseModule.client,
    private val storage: ImageStorage = ImageStorage(BUCKET),
) {
    /** Active backgrounds, ordered by position and then creation time. */
    suspend fun all(): Result<List<AppBackground>> = runCatchingBackground {
        client.from(TABLE).select(Columns.ALL) {
            filter { eq("is_active", true) }
            order("position", Order.ASCENDING)
            // Tiebreaker: backgrounds sharing a position come out oldest first.
            order("created_at", Order.ASCENDING)
        }.decodeList<AppBackground>()
    }

    /** Assign a new background to the user's profile. */
    suspend fun choose(userId: String, backgroundId: String?): Result<Unit> = runCatchingBackground {
        client.from(PROFILES).update({
            set("background_id", backgroundId)
        }) {
            filter { eq("id", userId) }
        }
        // Discards the update's response so the block yields Result<Unit>.
        Unit
    }

    /** Whether the user can apply a background, resolved server-side by `can_use_backgrounds()`. */
    suspend fun canUse(): Boolean = try {
        client.postgrest.rpc("can_use_backgrounds").decodeAs<Boolean>()
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        // On failure, treat the user as not allowed.
        false
    }

    fun imageUrl(path: String): String = storage.publicUrl(path)

    /**
     * Inline so the block can call suspend functions from the suspend caller; cancellation is
     * rethrown so a cancelled coroutine stops instead of becoming a failed Result.
     */
    private inline fun <T> runCatchingBackground(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        /**
         * Storage bucket name; equal to TABLE but names a different store.
         */
        const val BUCKET = "backgrounds"
        const val TABLE = "backgrounds"
        const val PROFILES = "profiles"
    }
}
