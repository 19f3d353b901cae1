package com.torrador.app.profile

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Identity-verification requests. Sending goes through the `apply_for_verification` RPC
 * rather than inserting into the table directly.
 */
class VerificationRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** The signed-in user's verification request, or null if there is none. */
    suspend fun mine(userId: String): Result<VerificationRequest?> = runCatchingVerification {
        // Only the first matching row is kept; no rows gives success(null), not a failure.
        client.from(TABLE)
            .select { filter { eq("user_id", userId) } }
            .decodeList<VerificationRequest>()
            .firstOrNull()
    }

    /** Submit (or re-submit) a request with an optional trimmed message. */
    suspend fun apply(message: String?): Result<Unit> = runCatchingVerification {
        client.postgrest.rpc(
            function = "apply_for_verification",
            parameters = buildJsonObject {
                // A null message is sent as an empty string, never as JSON null.
                put("p_message", message?.trim().orEmpty())
            },
        )
    }

    private inline fun <T> runCatchingVerification(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of returning a failed
        // Result.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "verification_requests"
    }
}
