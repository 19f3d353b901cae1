/*
 * Keeps the id of the last release marked seen, in memory as a StateFlow and on disk in private
 * SharedPreferences. init loads the saved id; markSeen before init updates only the flow and saves
 * nothing.
 */
package com.torrador.app.changelog

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide record of the last release marked as seen,
 * persisted in SharedPreferences and exposed as a [StateFlow].
 */
object SeenReleaseStore {
    private var preferences: SharedPreferences? = null

    private val _seenId = MutableStateFlow<String?>(null)
    val seenId: StateFlow<String?> = _seenId.asStateFlow()

    /**
     * For example, ("b", "a") gives true, and a null latestId always gives false.
     */
    fun hasUnread(latestId: String?, seen: String?): Boolean =
        latestId != null && latestId != seen

    fun init(context: Context) {
        // Later calls return early, so the saved id is read only once.
        if (preferences != null) return
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        preferences = prefs
        _seenId.value = prefs.getString(KEY_SEEN_ID, null)
    }

    fun markSeen(releaseId: String) {
        if (_seenId.value == releaseId) return
        _seenId.value = releaseId
        preferences?.edit()?.putString(KEY_SEEN_ID, releaseId)?.apply()
    }

    private const val PREFS = "release_notes"
    private const val KEY_SEEN_ID = "seen_release_id"
}
