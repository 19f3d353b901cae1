package com.torrador.app.song

import android.util.Log
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.playback.PendingPlay
import com.torrador.app.playback.PendingPlays
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.time.Instant
import java.util.concurrent.CancellationException

/**
 * Records plays in the listening_events table and reads the user's play
 * history back. A play that fails to record is queued in [PendingPlays],
 * unless the server refuses it for good.
 */
class ListeningEventRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /**
     * The user's most recently played song *ids*, newest first and without
     * repeats, taken from the latest 200 plays.
     */
    suspend fun recentSongIds(userId: String, limit: Int = 12): Result<List<String>> =
        try {
            val rows = client.from("listening_events").select(
                Columns.list("song_id", "listened_at"),
            ) {
                filter { eq("user_id", userId) }
                order("listened_at", Order.DESCENDING)
                // Repeats are removed after the fetch, so fewer than limit ids can come back: 200
                // plays of 5 songs give at most 5 ids.
                limit(count = 200)
            }.decodeList<PlayedRow>()
            // distinct keeps the first, newest occurrence of each song, so the newest-first order
            // holds.
            Result.success(rows.map { it.songId }.distinct().take(limit))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** The user's play history, newest first, at most [limit] rows. */
    suspend fun playHistory(userId: String, limit: Long = 1000L): Result<List<PlayedRow>> =
        try {
            Result.success(
                client.from("listening_events").select(
                    Columns.list("song_id", "listened_at"),
                ) {
                    filter { eq("user_id", userId) }
                    order("listened_at", Order.DESCENDING)
                    limit(count = limit)
                }.decodeList<PlayedRow>(),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** Delete all of the user's listening events on the server. */
    suspend fun clearHistory(userId: String): Result<Unit> = try {
        // Only server rows are deleted; plays still in PendingPlays are untouched and a later
        // flush will upload them again.
        client.from("listening_events").delete {
            filter { eq("user_id", userId) }
        }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun record(songId: String, playId: String) {
        // Without a signed-in user the play is neither recorded nor queued, so it is lost.
        val userId = client.auth.currentUserOrNull()?.id ?: return
        try {
            client.from("listening_events").insert(
                listOf(NewListeningEvent(userId = userId, songId = songId, clientPlayId = playId)),
            )
        } catch (e: CancellationException) {
            // Rethrown so cancelling the caller does not queue the play or turn into a
            // Result.failure.
            throw e
        } catch (e: Exception) {
            if (isRefusedForGood(e)) {
                Log.w("Torrador", "listening event refused; not queued", e)
                return
            }
            Log.w("Torrador", "could not record listening event; queued", e)
            PendingPlays.remember(
                PendingPlay(
                    songId = songId,
                    listenedAt = Instant.now().toString(),
                    playId = playId,
                ),
            )
        }
    }

    /**
     * Upload plays that failed to log earlier, in one batch. If the server
     * refuses the batch for good, the plays are sent one by one instead; any
     * other failure leaves the queue for the next flush.
     */
    suspend fun flushPending() {
        // With no signed-in user the queue is left as it is for a later flush.
        val userId = client.auth.currentUserOrNull()?.id ?: return
        PendingPlays.assignMissingIds()
        val queued = PendingPlays.queued()
        if (queued.isEmpty()) return

        try {
            client.from("listening_events").insert(
                queued.map {
                    QueuedListeningEvent(
                        userId = userId,
                        songId = it.songId,
                        listenedAt = it.listenedAt,
                        clientPlayId = it.playId,
                    )
                },
            )
            // Only the snapshot taken above is forgotten; plays remembered during the insert stay
            // for the next flush.
            PendingPlays.forget(queued)
            Log.d("Torrador", "flushed ${queued.size} queued listening events")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (isRefusedForGood(e)) {
                // A refused row fails the whole batch; inserting one play at a
                // time lets the valid ones through.
                flushOneByOne(userId, queued)
                return
            }
            Log.w("Torrador", "could not flush queued listening events", e)
        }
    }

    /**
     * Send the queued plays one insert each. A refused play is dropped from
     * the queue; any other failure stops the loop and leaves the rest queued.
     */
    private suspend fun flushOneByOne(userId: String, waiting: List<PendingPlay>) {
        var sent = 0
        var dropped = 0
        for (pending in waiting) {
            try {
                client.from("listening_events").insert(
                    listOf(
                        QueuedListeningEvent(
                            userId = userId,
                            songId = pending.songId,
                            listenedAt = pending.listenedAt,
                            clientPlayId = pending.playId,
                        ),
                    ),
                )
                PendingPlays.forget(listOf(pending))
                sent++
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (isRefusedForGood(e)) {
                    // A refused play is forgotten too, so it cannot block every later flush.
                    PendingPlays.forget(listOf(pending))
                    dropped++
                    continue
                }
                // Plays after this one are not tried and stay queued with it.
                Log.w("Torrador", "stopped flushing: $sent sent, $dropped dropped", e)
                return
            }
        }
        Log.d("Torrador", "flushed queued plays one by one: $sent sent, $dropped dropped")
    }

    /**
     * Whether the server refuses this write for good: a data violation no retry
     * can fix, so it must not stay in the offline queue.
     */
    private fun isRefusedForGood(e: Exception): Boolean =
        (e as? PostgrestRestException)?.code in PERMANENT_ERROR_CODES

    private companion object {
        // 23505 unique violation, 23503 foreign key violation,
        // 22P02 invalid text representation.
        val PERMANENT_ERROR_CODES = setOf("23505", "23503", "22P02")
    }
}
