package com.torrador.app.profile

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.cancellation.CancellationException

/**
 * Listener personalisation: the favourite artists / songs a user keeps
 * on their profile, plus the stats derived from their plays.
 */
class ListenerRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    private companion object {
        const val FAVOURITE_ARTISTS = "favourite_artists"
        const val FAVOURITE_SONGS = "favourite_songs"
    }

    suspend fun favouriteArtistIds(userId: String): Result<List<String>> = runCatchingListener {
        client.from(FAVOURITE_ARTISTS)
            .select(Columns.list("user_id", "artist_id", "position")) {
                filter { eq("user_id", userId) }
                order("position", Order.ASCENDING)
            }
            .decodeList<FavouriteArtistRow>()
            .map { it.artistId }
    }

    suspend fun favouriteSongIds(userId: String): Result<List<String>> = runCatchingListener {
        client.from(FAVOURITE_SONGS)
            .select(Columns.list("user_id", "song_id", "position")) {
                filter { eq("user_id", userId) }
                order("position", Order.ASCENDING)
            }
            .decodeList<FavouriteSongRow>()
            .map { it.songId }
    }

    /**
     * Replace the user's favourite artists with [artistIds] (in the given order).
     * Deletes the existing rows, then inserts the new ones with their positions.
     */
    suspend fun setFavouriteArtists(userId: String, artistIds: List<String>): Result<Unit> =
        runCatchingListener {
            // Delete and insert are separate calls. A failed insert returns failure with the old
            // rows already removed.
            client.from(FAVOURITE_ARTISTS).delete { filter { eq("user_id", userId) } }
            // An empty list only deletes, which clears the user's favourites.
            if (artistIds.isNotEmpty()) {
                // Position is the list index, so ["a", "b"] stores positions 0 and 1. The reads
                // order by it, so they return the list as given.
                val rows = artistIds.mapIndexed { index, artistId ->
                    FavouriteArtistRow(userId = userId, artistId = artistId, position = index)
                }
                client.from(FAVOURITE_ARTISTS).insert(rows)
            }
        }

    /** Replace the user's favourite songs with [songIds] (in the given order). */
    suspend fun setFavouriteSongs(userId: String, songIds: List<String>): Result<Unit> =
        runCatchingListener {
            // Same replace steps as the artists: delete, then insert only when the list is
            // non-empty.
            client.from(FAVOURITE_SONGS).delete { filter { eq("user_id", userId) } }
            if (songIds.isNotEmpty()) {
                val rows = songIds.mapIndexed { index, songId ->
                    FavouriteSongRow(userId = userId, songId = songId, position = index)
                }
                client.from(FAVOURITE_SONGS).insert(rows)
            }
        }

    /** Aggregate stats for [userId]; null when the result can't be decoded. */
    suspend fun stats(userId: String): Result<ListenerStats?> = runCatchingListener {
        client.postgrest.rpc("listener_stats", buildJsonObject { put("p_user_id", userId) }).let { result ->
            try {
                result.decodeAs<ListenerStats>()
            } catch (e: Exception) {
                null
            }
        }
    }

    /** The user's most recently played song ids, newest first. */
    suspend fun recentPlays(userId: String, limit: Int = 8): Result<List<String>> = runCatchingListener {
        // Sorted on the client, so the newest-first order holds whatever order the RPC returns.
        client.postgrest.rpc("recent_plays_public", buildJsonObject { put("p_user_id", userId); put("p_limit", limit) })
            .decodeList<RecentPlayRow>()
            // Order newest first by play time.
            .sortedByDescending { it.listenedAt }
            .map { it.songId }
    }

    /** A user's most-played artists, ranked, with a play count. */
    suspend fun topArtists(userId: String, limit: Int = 10): Result<List<TopArtistPlays>> = runCatchingListener {
        client.postgrest.rpc("top_artists_public", buildJsonObject { put("p_user_id", userId); put("p_limit", limit) })
            .decodeList<TopArtistPlays>()
    }

    /**
     * Inline so the block can call suspend functions. CancellationException is rethrown so
     * coroutine cancellation still propagates instead of being returned as a failure.
     */
    private inline fun <T> runCatchingListener(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
