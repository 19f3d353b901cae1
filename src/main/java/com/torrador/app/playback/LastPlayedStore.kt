/*
 * Saves and restores the last played track and the saved queue for one user, as JSON strings in
 * the last_played SharedPreferences file. Keys end in the userId, so userId 42 gives track_42 and
 * queue_42, and accounts on one device keep separate entries. Read and decode failures yield null,
 * and write failures are swallowed.
 */
package com.torrador.app.playback

import android.content.Context
import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Client-side persistence of the last played track AND the play queue,
 * scoped per account, in SharedPreferences.
 */
class LastPlayedStore(context: Context, private val userId: String) {

    private val prefs = context.applicationContext
        .getSharedPreferences("last_played", Context.MODE_PRIVATE)
    private val json = Json {
        // Lets stored JSON that carries fields these classes no longer declare still decode.
        ignoreUnknownKeys = true
    }
    private val key get() = "${KEY}_$userId"
    private val queueKey get() = "${QUEUE_KEY}_$userId"

    fun load(): LastPlayed? {
        val stored = prefs.getString(key, null) ?: return null
        return runCatching { json.decodeFromString<LastPlayed>(stored) }
            .getOrNull()
    }

    fun save(lastPlayed: LastPlayed) {
        runCatching {
            prefs.edit().putString(key, json.encodeToString(lastPlayed)).apply()
        }
    }

    /** The saved queue, or null if none or empty. */
    fun loadQueue(): SavedQueue? {
        val stored = prefs.getString(queueKey, null) ?: return null
        return runCatching { json.decodeFromString<SavedQueue>(stored) }
            .getOrNull()?.takeIf { it.tracks.isNotEmpty() }
    }

    /** Persist the current queue. */
    fun saveQueue(queue: SavedQueue) {
        runCatching {
            prefs.edit().putString(queueKey, json.encodeToString(queue)).apply()
        }
    }

    fun clear() {
        prefs.edit().remove(key).remove(queueKey).apply()
    }

    private companion object {
        const val KEY = "track"
        const val QUEUE_KEY = "queue"
    }
}
