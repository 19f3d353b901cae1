package com.torrador.app.social

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.song.ArtistSummary
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Count
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Follow / unfollow artists — backed by the `follows` table. Pure CRUD on a
 * junction table; runs entirely on the Supabase SDK.
 */
class FollowRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /** Whether (userId → artistId) exists. */
    suspend fun isFollowing(userId: String, artistId: String): Result<Boolean> = runCatchingFollow {
        // Any matching row means true; an empty list means false.
        client.from(TABLE)
            .select(Columns.list("follower_user_id", "artist_id")) {
                filter {
                    eq("follower_user_id", userId)
                    eq("artist_id", artistId)
                }
            }
            .decodeList<FollowRow>()
            .isNotEmpty()
    }

    /**
     * Every artist [userId] follows, with the `created_at` of the follow row,
     * keyed by artist id.
     */
    suspend fun followedSince(userId: String): Result<Map<String, String?>> = runCatchingFollow {
        // If an artist id appeared twice, associate would keep the last row's created_at.
        client.from(TABLE)
            .select(Columns.list("follower_user_id", "artist_id", "created_at")) {
                filter { eq("follower_user_id", userId) }
            }
            .decodeList<FollowRow>()
            .associate { it.artistId to it.createdAt }
    }

    /** Convenience: every artist [userId] follows, as artist ids only. */
    suspend fun followedArtistIds(userId: String): Result<List<String>> = runCatchingFollow {
        client.from(TABLE)
            .select(Columns.list("follower_user_id", "artist_id")) {
                filter { eq("follower_user_id", userId) }
            }
            .decodeList<FollowRow>()
            .map { it.artistId }
    }

    /** How many artists [userId] follows. */
    suspend fun followingCount(userId: String): Result<Long> = runCatchingFollow {
        client.from(TABLE)
            .select(Columns.list("artist_id")) {
                filter { eq("follower_user_id", userId) }
                // The exact count comes back separately from the rows; a missing count is reported
                // as 0.
                count(Count.EXACT)
            }
            .countOrNull() ?: 0
    }

    /** How many follows [artistId] has. */
    suspend fun followerCount(artistId: String): Result<Long> = runCatchingFollow {
        client.from(TABLE)
            .select(Columns.list("artist_id")) {
                filter { eq("artist_id", artistId) }
                // Counts rows for the artist across all followers; a missing count is reported as
                // 0.
                count(Count.EXACT)
            }
            .countOrNull() ?: 0
    }

    /**
     * Followers in common for [artistId], fetched through the
     * `mutual_followers` RPC with [limit] passed as `p_limit`.
     */
    suspend fun mutualFollowers(
        artistId: String,
        limit: Int = 8,
    ): Result<List<ArtistSummary>> = runCatchingFollow {
        client.postgrest
            .rpc(
                "mutual_followers",
                buildJsonObject {
                    // Keys must match the RPC's parameter names exactly, since Postgres matches
                    // named arguments by name.
                    put("p_artist_id", artistId)
                    put("p_limit", limit)
                },
            )
            .decodeList<ArtistSummary>()
    }

    /**
     * Follow [artistId] as [userId]. Upserts with ignoreDuplicates on
     * (follower_user_id, artist_id), so a repeated follow is a no-op.
     */
    suspend fun follow(userId: String, artistId: String): Result<Unit> = runCatchingFollow {
        client.from(TABLE).upsert(
            FollowRow(followerUserId = userId, artistId = artistId)
        ) {
            // These columns must match a unique constraint on the table, or Postgres rejects the
            // conflict target.
            onConflict = "follower_user_id,artist_id"
            // An existing row is left unchanged rather than overwritten, so its created_at still
            // reflects the first follow.
            ignoreDuplicates = true
        }
        // The upsert result is discarded so the block yields Unit.
        Unit
    }

    /** Unfollow [artistId] as [userId]. */
    suspend fun unfollow(userId: String, artistId: String): Result<Unit> = runCatchingFollow {
        // Deleting a pair that does not exist matches no rows and still succeeds.
        client.from(TABLE).delete {
            filter {
                eq("follower_user_id", userId)
                eq("artist_id", artistId)
            }
        }
        Unit
    }

    /** Deletes the row where [followerUserId] follows [artistId]. */
    suspend fun removeFollower(followerUserId: String, artistId: String): Result<Unit> =
        runCatchingFollow {
            // Same delete as unfollow; only the parameter naming differs.
            client.from(TABLE).delete {
                filter {
                    eq("follower_user_id", followerUserId)
                    eq("artist_id", artistId)
                }
            }
            Unit
        }

    /** [runCatching] that rethrows [CancellationException]. */
    private inline fun <T> runCatchingFollow(block: () -> T): Result<T> =
        try {
            // Cancellation is rethrown before the generic catch so a cancelled coroutine stops
            // instead of surfacing as a failed Result.
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    private companion object {
        const val TABLE = "follows"
    }
}
