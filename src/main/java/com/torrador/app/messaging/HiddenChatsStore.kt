package com.torrador.app.messaging

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences-backed store of the conversations a user has hidden from the inbox, kept per
 * user id: chat id to the last_message_at it was hidden at, each entry stored as "id|at". Stored
 * locally only.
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

    fun load(userId: String): Map<String, String> {
        return preferences?.getStringSet(keyFor(userId), null)
            ?.associate { it.substringBefore('|') to it.substringAfter('|') }
            ?: emptyMap()
    }

    fun save(userId: String, hiddenChats: Map<String, String>) {
        val entries = hiddenChats.map { (id, at) -> "$id|$at" }.toSet()
        preferences?.edit()?.putStringSet(keyFor(userId), entries)?.apply()
    }

    private fun keyFor(userId: String): String = "hidden_chats_$userId"
}
