package com.torrador.app.messaging

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences-backed store of the conversations a user has hidden from the inbox, kept per
 * user id. Stored locally only.
 */
object HiddenChatsStore {
    /** The file PinnedChatsStore and SeenRequestsStore use; keyFor keeps the sets apart. */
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

    fun save(userId: String, conversationIds: Set<String>) {
        preferences?.edit()?.putStringSet(keyFor(userId), conversationIds)?.apply()
    }

    private fun keyFor(userId: String): String = "hidden_chats_$userId"
}
