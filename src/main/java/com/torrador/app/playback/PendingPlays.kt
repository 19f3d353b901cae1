package com.torrador.app.playback

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Plays that could not be reported yet, kept in shared preferences until they are sent.
 */
object PendingPlays {
    private const val PREFS = "pending_plays"
    private const val KEY = "queue"

    /** Upper bound on the number of queued plays; the oldest are dropped first. */
    private const val MAX_QUEUED = 500

    private val json = Json { ignoreUnknownKeys = true }

    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        // Only the first call takes effect. The application context is kept so that no Activity
        // stays referenced by this object.
        if (preferences != null) return
        preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun remember(play: PendingPlay) {
        // Before init, the play is dropped without being stored.
        val prefs = preferences ?: return
        val queue = read() + play
        // Keep only the newest entries.
        write(prefs, queue.takeLast(MAX_QUEUED))
    }

    fun queued(): List<PendingPlay> = read()

    /**
     * Gives each queued play without a [PendingPlay.playId] a fresh one, rewriting the queue only
     * when some are missing.
     */
    fun assignMissingIds() {
        val prefs = preferences ?: return
        val queue = read()
        // Skips the write when every play already has an id, so nothing is rewritten needlessly.
        if (queue.isEmpty() || queue.none { it.playId.isBlank() }) return
        write(prefs, queue.map { if (it.playId.isBlank()) it.copy(playId = UUID.randomUUID().toString()) else it })
    }

    /** Forget what we've just reported, keeping anything that was queued while we were draining. */
    fun forget(sent: Collection<PendingPlay>) {
        val prefs = preferences ?: return
        if (sent.isEmpty()) return
        val queue = read().toMutableList()
        // remove takes out one equal entry per sent play. Anything queued since the caller read
        // the queue stays.
        sent.forEach { queue.remove(it) }
        write(prefs, queue)
    }

    private fun read(): List<PendingPlay> {
        // A missing key and undecodable JSON both read as an empty queue. The next write then
        // replaces the unreadable data.
        val raw = preferences?.getString(KEY, null) ?: return emptyList()
        return runCatching {
            json.decodeFromString(ListSerializer(PendingPlay.serializer()), raw)
        }.onFailure { Log.w("Torrador", "could not read pending plays", it) }.getOrDefault(emptyList())
    }

    private fun write(prefs: SharedPreferences, queue: List<PendingPlay>) {
        prefs.edit().putString(
            KEY,
            json.encodeToString(ListSerializer(PendingPlay.serializer()), queue),
        ).apply()
    }
}
