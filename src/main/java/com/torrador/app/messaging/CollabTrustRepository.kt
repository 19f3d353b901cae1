/*
 * Lists, adds and removes a user's "always accept" entries for artists in a Supabase Postgrest
 * table, returning each outcome as a Result instead of throwing. Listing selects the user's rows
 * with the matching artist profile embedded. Rows whose profile is missing are dropped. Trusting
 * inserts one row, and untrusting deletes the row matching both ids.
 */
package com.torrador.app.messaging

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.song.ArtistSummary
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.concurrent.CancellationException

/**
 * "Always accept from this artist" trust, backed by the
 * `collab_auto_accept` table.
 */
class CollabTrustRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** Artists `userId` has marked as always-trusted, freshest first. */
    suspend fun trusted(userId: String): Result<List<ArtistSummary>> = runCatchingTrust {
        client.from(TABLE)
            .select(
                Columns.raw("artist_id, artist_profiles(id, user_id, artist_name, avatar_path, follower_count)"),
            ) {
                filter { eq("user_id", userId) }
                // Sorting by created_at puts the newest entries first.
                order("created_at", Order.DESCENDING)
            }.decodeList<TrustRow>()
            .mapNotNull { it.artist }
    }

    suspend fun trust(userId: String, artistId: String): Result<Unit> = runCatchingTrust {
        client.from(TABLE).insert(
            listOf(
                TrustRow(userId = userId, artistId = artistId),
            ),
        )
        // Returning Unit makes the block yield Result<Unit> rather than the insert call's own
        // return value.
        Unit
    }

    suspend fun untrust(userId: String, artistId: String): Result<Unit> = runCatchingTrust {
        // Both filters are applied together, so only the row for this user and this artist is
        // deleted.
        client.from(TABLE).delete {
            filter {
                eq("user_id", userId)
                eq("artist_id", artistId)
            }
        }
        Unit
    }

    // Inline so the suspend calls in the callers' blocks are allowed.
    private inline fun <T> runCatchingTrust(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (ce: CancellationException) {
        // Rethrowing lets coroutine cancellation keep propagating instead of being reported as a
        // failed Result.
        throw ce
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * TrustRow is both the insert payload and the decode target for the joined select. Its artist
     * field is nullable with a default, so the insert can build a row without a profile.
     */
    @Serializable
    private data class TrustRow(
        @SerialName("user_id") val userId: String,
        @SerialName("artist_id") val artistId: String,
        @SerialName("artist_profiles")
        val artist: ArtistSummary? = null,
    )

    private companion object {
        const val TABLE = "collab_auto_accept"
    }
}
