package com.torrador.app.notifications

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Reads a takedown's status and files disputes against it.
 */
class TakedownRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** Current state of one takedown, or null if no row is found. */
    suspend fun status(takedownId: String): Result<TakedownStatus?> = runCatchingTakedown {
        val columns = Columns.list(
            "id", "created_at", "is_strike", "strike_ends_at",
            "reversed_at", "dispute_status", "disputed_at",
        )
        // An id filter matches at most one row. An empty result becomes null, not a failure.
        client.from("takedowns")
            .select(columns) { filter { eq("id", takedownId) } }
            .decodeList<TakedownStatus>()
            .firstOrNull()
    }

    /** File an appeal or counter-notification for a takedown. */
    suspend fun dispute(takedownId: String, kind: DisputeKind, note: String): Result<Unit> =
        runCatchingTakedown {
            client.postgrest.rpc(
                "dispute_takedown",
                buildJsonObject {
                    put("p_takedown_id", takedownId)
                    put("p_kind", kind.key)
                    // Surrounding whitespace is removed before sending, so a blank note arrives as
                    // an empty string.
                    put("p_note", note.trim())
                },
            )
        }

    /** The caller's current upload pause, or null if not paused. */
    suspend fun uploadPause(): Result<String?> = runCatchingTakedown {
        // The RPC body arrives as raw JSON text, so its value is read by hand rather than decoded.
        val raw = client.postgrest.rpc("my_upload_pause").data.trim()
        // An empty body or JSON null means not paused. A JSON string only loses its enclosing
        // quotes, so any escapes inside it are kept as sent.
        if (raw.isEmpty() || raw == "null") null else raw.trim('"')
    }

    // kotlin.runCatching would swallow CancellationException (structured
    // concurrency), so it is rethrown here.
    private inline fun <T> runCatchingTakedown(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
