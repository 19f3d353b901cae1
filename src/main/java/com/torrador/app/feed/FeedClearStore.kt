package com.torrador.app.feed

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers, per user on this device, the time the feed was last cleared and the
 * time it was last seen.
 *
 *  - [markSeen] records when the user last looked at the feed; releases after that
 *    instant count as "new".
 *  - [clear] moves [clearedBefore] forward and leaves [seenBefore] untouched.
 */
class FeedClearStore(context: Context) {

    // Application context so the store never keeps an Activity alive.
    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences("feed_cleared", Context.MODE_PRIVATE)

    /**
     * Epoch millis the feed was last cleared for this user, or 0 if it never has been.
     */
    fun clearedBefore(userId: String): Long =
        preferences.getLong(keyFor(userId), 0L)

    /**
     * Record that the feed was cleared at [at]. Does not touch [seenBefore].
     */
    fun clear(userId: String, at: Long = System.currentTimeMillis()) {
        // apply() updates the in-memory value at once, so clearedBefore reads it right away, while
        // the disk write happens in the background.
        preferences.edit().putLong(keyFor(userId), at).apply()
    }

    /**
     * Epoch millis the feed was last seen by this user, or 0 if never.
     */
    fun seenBefore(userId: String): Long =
        preferences.getLong(seenKeyFor(userId), 0L)

    /**
     * Mark the feed as seen at [at], "now" by default.
     */
    fun markSeen(userId: String, at: Long = System.currentTimeMillis()) {
        preferences.edit().putLong(seenKeyFor(userId), at).apply()
    }

    /**
     * The distinct "cleared_" and "seen_" prefixes let both timestamps of one user share this file
     * without overwriting each other.
     */
    private fun keyFor(userId: String) = "cleared_$userId"

    private fun seenKeyFor(userId: String) = "seen_$userId"
}
