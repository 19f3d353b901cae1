/*
 * Keeps each user's five most recent searches as JSON in private shared preferences, under a key
 * built from the user id. load decodes the list. remember and remove read the current list,
 * rebuild it and write it back. clear deletes only this user's key. Two entries count as the same
 * when both targetIds match, or otherwise when their queries match ignoring case and their kinds
 * are equal.
 */
package com.torrador.app.browse

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class RecentSearches(
    context: Context,
    val userId: String
) {
    private val preferences = context.applicationContext
        .getSharedPreferences("recent_searches", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    private val entriesKey get() = "entries_$userId"

    fun load(): List<RecentSearchEntry> {
        val encoded = preferences.getString(entriesKey, null) ?: return discardSharedHistory()
        // JSON that cannot be decoded gives an empty list instead of an error, and the result is
        // cut to MAX_ENTRIES.
        return runCatching {
            json.decodeFromString<List<RecentSearchEntry>>(encoded)
        }.getOrDefault(emptyList()).take(MAX_ENTRIES)
    }

    // Nothing stored for this user yet: drop the history keys shared by all users.
    private fun discardSharedHistory(): List<RecentSearchEntry> {
        preferences.edit()
            .remove(KEY_LEGACY)
            .remove(KEY_ENTRIES)
            .apply()
        return emptyList()
    }

    fun remember(entry: RecentSearchEntry): List<RecentSearchEntry> {
        val cleaned = entry.copy(query = entry.query.trim())
        // A query that is blank after trimming stores nothing and returns the current list
        // unchanged.
        if (cleaned.query.isBlank()) return load()

        // The new entry goes first and any matching older entry is dropped, so a repeated search
        // moves to the front. Five stored entries plus one new one keeps the newest five.
        return (listOf(cleaned) + load().filterNot { it.matches(cleaned) })
            .take(MAX_ENTRIES)
            .also(::save)
    }

    fun remember(query: String): List<RecentSearchEntry> =
        remember(RecentSearchEntry(query = query, subtitle = "Search"))

    fun remove(entry: RecentSearchEntry): List<RecentSearchEntry> =
        load().filterNot { it.matches(entry) }.also(::save)

    fun clear(): List<RecentSearchEntry> {
        preferences.edit().remove(entriesKey).apply()
        return emptyList()
    }

    private fun save(entries: List<RecentSearchEntry>) {
        preferences.edit()
            .putString(entriesKey, json.encodeToString(entries))
            .apply()
    }

    private fun RecentSearchEntry.matches(other: RecentSearchEntry): Boolean =
        if (targetId != null && other.targetId != null) {
            targetId == other.targetId
        } else {
            query.equals(other.query, ignoreCase = true) && kind == other.kind
        }

    private companion object {
        const val KEY_LEGACY = "queries"
        const val KEY_ENTRIES = "entries"
        const val MAX_ENTRIES = 5
        val LEGACY_SEPARATOR = '\u001F'.toString()
    }
}
