package com.torrador.app.social

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Reads the `blocks` table and calls the block RPCs.
 */
class BlockRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    /** Ids of the profiles the signed-in user has blocked. */
    suspend fun blockedIds(): Result<Set<String>> = runCatchingBlock {
        // toSet collapses any duplicate blocked_id rows.
        client.from(TABLE)
            .select(Columns.list("blocked_id"))
            .decodeList<BlockRow>()
            .map { it.blockedId }
            .toSet()
    }

    /** Blocks [userId] through the `block_user` RPC. */
    suspend fun block(userId: String): Result<Unit> = runCatchingBlock {
        // The RPC response is discarded; the Result<Unit> return type makes the lambda yield Unit.
        client.postgrest.rpc(
            function = "block_user",
            parameters = buildJsonObject { put("p_user", userId) },
        )
    }

    /** Removes [userId] from the signed-in user's block list. */
    suspend fun unblock(userId: String): Result<Unit> = runCatchingBlock {
        client.postgrest.rpc(
            function = "unblock_user",
            parameters = buildJsonObject { put("p_user", userId) },
        )
    }

    /** Reports [userId] for spam (a message request blocked) through the `report_spam` RPC. */
    suspend fun reportSpam(userId: String): Result<Unit> = runCatchingBlock {
        client.postgrest.rpc(
            function = "report_spam",
            parameters = buildJsonObject { put("p_user", userId) },
        )
        Unit
    }

    /** The signed-in user's blocked accounts. */
    suspend fun blockedAccounts(): Result<List<BlockedAccount>> = runCatchingBlock {
        client.postgrest.rpc(function = "blocked_accounts")
            .decodeList<BlockedAccount>()
    }

    /**
     * Wraps [operation] in a Result, rethrowing CancellationException so
     * that cancellation is not reported as a failure.
     */
    private inline fun <T> runCatchingBlock(operation: () -> T): Result<T> = try {
        // Being inline lets the lambda call suspend functions such as the Postgrest requests,
        // since it runs inside the suspending caller.
        Result.success(operation())
    } catch (error: CancellationException) {
        // This catch must stay ahead of the Exception one: CancellationException is itself an
        // Exception, so the broader catch would turn coroutine cancellation into a failed Result.
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }

    private companion object {
        const val TABLE = "blocks"
    }
}

/** One `blocks` row as listed back to the blocker. */
@Serializable
private data class BlockRow(
    @SerialName("blocked_id") val blockedId: String = "",
)
