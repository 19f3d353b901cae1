package com.torrador.app.song

import android.util.Log
import com.torrador.app.data.DataErrors
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Feed queries. When the database schema is behind the app, the query shapes that need
 * the missing tables or columns are switched off and the query is retried once.
 */
class FeedRepository(private val db: SupabaseClient = SupabaseProvider.client) {

    // Retries once when the failure pointed at a missing table or column that has now been switched off.
    private inline fun <T> runCatchingFeed(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown so it is never wrapped as a failure or retried.
            throw e
        } catch (e: Exception) {
            if (noteMissingSchema(e)) {
                try {
                    // The block runs a second time. A second failure is returned as it is, so
                    // there is at most one retry per call.
                    Result.success(block())
                } catch (retryError: CancellationException) {
                    throw retryError
                } catch (retryError: Exception) {
                    Result.failure(retryError)
                }
            } else {
                Result.failure(e)
            }
        }

    /**
     * The flags are process-wide and only ever go from true to false, so every instance uses the
     * narrower shape from then on.
     */
    companion object {
        @Volatile
        private var hasFeatureTable = true

        @Volatile
        private var hasFeatureStatus = true

        @Volatile
        private var hasAboutColumns = true

        val ARTIST_COLUMNS: Columns
            get() = if (hasAboutColumns) ARTIST_WITH_ABOUT else ARTIST_WITHOUT_ABOUT

        val ARTIST_SEARCH_COLUMNS: Columns
            get() = if (hasAboutColumns) ARTIST_SEARCH_WITH_ABOUT else ARTIST_SEARCH_WITHOUT_ABOUT

        val SONG_WITH_ARTIST: Columns
            get() = when {
                !hasFeatureTable -> SONG_WITHOUT_FEATURES
                !hasFeatureStatus -> SONG_FEATURES_NO_STATUS
                else -> SONG_WITH_FEATURES
            }

        // Switches off the query shape the error points at; true when a retry can succeed.
        fun noteMissingSchema(error: Throwable): Boolean {
            // Network failures never switch a query shape off.
            if (DataErrors.isOffline(error)) return false
            val message = error.message ?: ""
            // The codes are Postgres and PostgREST missing-table or missing-column errors.
            if (!message.contains("does not exist", ignoreCase = true) &&
                !message.contains("42703") &&
                !message.contains("42P01") &&
                !message.contains("PGRST204") &&
                !message.contains("PGRST200")
            ) {
                return false
            }
            val mentionsFeatures = message.contains("song_features", ignoreCase = true)
            // Checked before the table flag: a message naming both song_features and status means
            // only the column is missing, so the whole table must stay on.
            if (hasFeatureStatus && mentionsFeatures && message.contains("status", ignoreCase = true)) {
                hasFeatureStatus = false
                Log.w(
                    "Torrador",
                    "song_features has no status yet -- run migration 0033. Credits show as accepted until then."
                )
                return true
            }
            if (hasFeatureTable && mentionsFeatures) {
                hasFeatureTable = false
                Log.w("Torrador", "song_features is not there yet -- run migration 0024. Credits are off until then.")
                return true
            }
            // Each flag is guarded by its own true check, so a repeated error after the switch
            // returns false and cannot loop.
            if (hasAboutColumns && ABOUT_COLUMN_NAMES.any { message.contains(it, ignoreCase = true) }) {
                hasAboutColumns = false
                Log.w(
                    "Torrador",
                    "About columns are not there yet -- run migrations 0029 and 0030. The About tab is bare until then."
                )
                return true
            }
            return false
        }
    }

    data class WeeklyChart(
        val songs: List<SongWithArtist> = emptyList(),
        val plays: Map<String, Long> = emptyMap(),
        val previousRanks: Map<String, Int> = emptyMap()
    )

    @Serializable
    private data class WeeklyRank(
        @SerialName("song_id") val songId: String,
        @SerialName("weekly_plays") val weeklyPlays: Long,
        @SerialName("previous_rank") val previousRank: Int? = null
    )
}
