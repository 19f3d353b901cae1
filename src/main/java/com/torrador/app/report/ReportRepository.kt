package com.torrador.app.report

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.CancellationException

/**
 * Writes content reports to the content_reports table through PostgREST.
 */
class ReportRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** Submits one report. Any failure other than cancellation comes back as a failed result. */
    suspend fun submit(report: ContentReport): Result<Unit> = try {
        client.from(TABLE).insert(listOf(report))
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates; the Exception catch below would otherwise
        // turn it into a failed result.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    companion object {
        private const val TABLE = "content_reports"

        /**
         * Whether the error is a unique-key collision, including the
         * `content_reports_one_open_per_subject` index.
         */
        fun isDuplicate(error: Throwable): Boolean {
            // A null message counts as no match; detection relies on the message text, not an
            // error code.
            val message = error.message.orEmpty()
            return message.contains("duplicate key", ignoreCase = true) ||
                message.contains("content_reports_one_open_per_subject", ignoreCase = true)
        }

        /** Whether the error is a row-level security denial. */
        fun isBlockedByPolicy(error: Throwable): Boolean =
            error.message.orEmpty().contains("row-level security", ignoreCase = true)
    }
}
