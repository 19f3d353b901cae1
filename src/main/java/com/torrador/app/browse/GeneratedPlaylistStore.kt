package com.torrador.app.browse

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString

/**
 * Keeps the generated playlists on the device, stored as JSON in shared preferences
 * and keyed by user.
 */
class GeneratedPlaylistStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences("generated_playlists", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    fun load(userId: String): List<StoredPlaylist> {
        val encoded = preferences.getString(keyFor(userId), null) ?: return emptyList()
        // Corrupt or unreadable JSON gives an empty list instead of throwing. Unknown keys are
        // ignored, so extra fields still decode.
        return runCatching { json.decodeFromString<StoredSet>(encoded).playlists }
            .map { playlists -> playlists.filterNot { it.id in RETIRED } }
            .getOrDefault(emptyList())
    }

    fun save(userId: String, playlists: List<StoredPlaylist>) {
        // If encoding fails, nothing is written and the stored value stays as it was.
        val encoded = runCatching { json.encodeToString(StoredSet(playlists)) }.getOrNull() ?: return
        // apply() writes to disk in the background.
        preferences.edit().putString(keyFor(userId), encoded).apply()
    }

    /**
     * Stale if there is nothing stored, or if even the most recently generated entry is
     * at least [REFRESH_INTERVAL_MS] old.
     */
    fun isStale(playlists: List<StoredPlaylist>, now: Long = System.currentTimeMillis()): Boolean {
        // The newest generatedAt decides this, and an empty list always counts as stale.
        val newest = playlists.maxOfOrNull { it.generatedAt } ?: return true
        return now - newest >= REFRESH_INTERVAL_MS
    }

    /**
     * Each user has a separate key in the same preferences file.
     */
    private fun keyFor(userId: String) = "playlists_$userId"

    private companion object {
        /** Three days. */
        const val REFRESH_INTERVAL_MS = 3L * 24L * 60L * 60L * 1000L

        /** Playlist ids that are dropped when loading. */
        val RETIRED = setOf("rediscover")
    }
}
