package com.torrador.app.messaging

import android.content.Context
import android.content.SharedPreferences

/**
 * Tiny SharedPreferences-backed store that remembers which conversations
 * a user has pinned, kept per user id.
 *
 * Stored locally only.
 */
object PinnedChatsStore {
    /**
     * Same file name as SeenRequestsStore; the key prefix in keyFor keeps the two stores' sets
     * apart.
     */
    private const val PREFS = "messages"

    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        if (preferences != null) return
        preferences = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Returns an empty set until init runs, and save is skipped until then.
     */
    fun load(userId: String): Set<String> {
        return preferences?.getStringSet(keyFor(userId), null)?.toSet()
            ?: emptySet()
    }

    fun save(userId: String, conversationIds: Set<String>) {
        preferences?.edit()?.putStringSet(keyFor(userId), conversationIds)?.apply()
    }

    private fun keyFor(userId: String): String = "pinned_chats_$userId"
}
