/*
 * Keeps, per user, the set of request ids already seen, in the shared "messages" preferences file.
 * Call init first: until then, load returns an empty set and save does nothing.
 */
package com.torrador.app.messaging

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences-backed set of request ids the user has already seen,
 * kept per user id. Mirrors [PinnedChatsStore].
 */
object SeenRequestsStore {
    private const val PREFS = "messages"

    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        if (preferences != null) return
        preferences = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun load(userId: String): Set<String> {
        return preferences?.getStringSet(keyFor(userId), null)?.toSet()
            ?: emptySet()
    }

    fun save(userId: String, requestIds: Set<String>) {
        preferences?.edit()?.putStringSet(keyFor(userId), requestIds)?.apply()
    }

    /**
     * The prefix keeps these keys apart from the pinned-chat keys stored in the same file.
     */
    private fun keyFor(userId: String): String = "seen_requests_$userId"
}
