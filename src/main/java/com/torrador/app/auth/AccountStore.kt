package com.torrador.app.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The signed-in accounts saved on this device, kept as JSON in shared
 * preferences. At most [MAX_ACCOUNTS] are kept, most recently used first.
 */
class AccountStore(context: Context) {
    private val preferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    private val _accounts = MutableStateFlow(read())
    /** Accounts, most recently used first. */
    val accounts: StateFlow<List<SavedAccount>> = _accounts.asStateFlow()

    /** Remember a freshly signed-in account (most recently used). */
    fun remember(account: SavedAccount) {
        val others = _accounts.value.filterNot { it.userId == account.userId }
        // Dropping the old entry first keeps one entry per userId. The fresh lastUsedAt makes
        // write sort this account first.
        write(others + account.copy(lastUsedAt = System.currentTimeMillis()))
    }

    /** Replace the saved refresh token of a known account and mark it as most recently used. */
    fun updateToken(userId: String, refreshToken: String) {
        // An unknown userId is ignored, so a token update never adds an account.
        val current = _accounts.value.find { it.userId == userId } ?: return
        remember(current.copy(refreshToken = refreshToken))
    }

    /** Update the saved username and avatar of a known account. */
    fun describe(userId: String, username: String?, avatarPath: String?) {
        val current = _accounts.value.find { it.userId == userId } ?: return
        // Skips the write when nothing changed. lastUsedAt is kept, so the order does not change.
        if (current.username == username && current.avatarPath == avatarPath) return
        write(_accounts.value.map {
            if (it.userId == userId) it.copy(username = username, avatarPath = avatarPath) else it
        })
    }

    fun forget(userId: String) = write(_accounts.value.filterNot { it.userId == userId })

    fun find(userId: String): SavedAccount? = _accounts.value.firstOrNull { it.userId == userId }

    private fun read(): List<SavedAccount> {
        val raw = preferences.getString(KEY, null) ?: return emptyList()
        // Unreadable JSON gives an empty list instead of failing. The stored string stays as it is
        // until the next write.
        return runCatching { json.decodeFromString(ListSerializer(SavedAccount.serializer()), raw) }
            .getOrElse {
                Log.w("Torrador", "could not read saved accounts", it)
                emptyList()
            }
            .sortedByDescending { it.lastUsedAt }
    }

    private fun write(accounts: List<SavedAccount>) {
        // Sorting before take drops the least recently used accounts: a sixth account evicts the
        // oldest.
        val trimmed = accounts.sortedByDescending { it.lastUsedAt }.take(MAX_ACCOUNTS)
        // The flow updates at once, while apply() saves to disk in the background.
        _accounts.value = trimmed
        preferences.edit()
            .putString(KEY, json.encodeToString(ListSerializer(SavedAccount.serializer()), trimmed))
            .apply()
    }

    private companion object {
        const val PREFS = "accounts"
        const val KEY = "saved_accounts"
        const val MAX_ACCOUNTS = 5
    }
}
