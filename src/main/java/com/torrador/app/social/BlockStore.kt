package com.torrador.app.social

import android.util.Log
import com.torrador.app.data.remote.ErrorMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * App-wide cache of the profile ids the signed-in user has blocked, over [BlockRepository], so the
 * artist page, chats and the blocked-accounts list agree on who is blocked.
 */
object BlockStore {

    private val repository = BlockRepository()

    private val _blockedIds = MutableStateFlow<Set<String>>(emptySet())
    val blockedIds: StateFlow<Set<String>> = _blockedIds.asStateFlow()

    /** The user the set was fetched for; a different user reloads. */
    private var userId: String? = null
    private var isLoaded = false
    private var isLoading = false

    /** Loads the blocked ids once per user; a failed load is tried again on the next call. */
    fun ensureLoaded(userId: String, scope: CoroutineScope) {
        if (this.userId == userId && (isLoaded || isLoading)) return
        this.userId = userId
        isLoaded = false
        isLoading = true
        scope.launch {
            try {
                repository.blockedIds()
                    .onSuccess {
                        if (BlockStore.userId != userId) return@onSuccess
                        _blockedIds.value = it
                        isLoaded = true
                    }
                    .onFailure { Log.w("Torrador", "could not load blocks", it) }
            } finally {
                if (BlockStore.userId == userId) isLoading = false
            }
        }
    }

    /** A null id (e.g. an artist with no owner) is never blocked. */
    fun isBlocked(userId: String?): Boolean = userId != null && userId in _blockedIds.value

    /** Blocks [userId]; with a [name], the outcome is told through [BlockNotices]. */
    suspend fun block(userId: String, name: String? = null): Result<Unit> =
        repository.block(userId)
            .onSuccess {
                markBlocked(userId, true)
                if (name != null) BlockNotices.show("Blocked $name")
            }
            .onFailure {
                if (name != null) BlockNotices.show(ErrorMessages.friendly(it, "Couldn't block $name. Try again."), true)
            }

    /** Unblocks [userId]; with a [name], the outcome is told through [BlockNotices]. */
    suspend fun unblock(userId: String, name: String? = null): Result<Unit> =
        repository.unblock(userId)
            .onSuccess {
                markBlocked(userId, false)
                if (name != null) BlockNotices.show("Unblocked $name")
            }
            .onFailure {
                if (name != null) BlockNotices.show(ErrorMessages.friendly(it, "Couldn't unblock $name. Try again."), true)
            }

    /** The blocked accounts with their profiles; the id set follows the list. */
    suspend fun blockedAccounts(): Result<List<BlockedAccount>> =
        repository.blockedAccounts().onSuccess { accounts ->
            _blockedIds.value = accounts.map { it.userId }.toSet()
        }

    /** Keeps the set in step with a block change made elsewhere. */
    fun markBlocked(userId: String, blocked: Boolean) {
        _blockedIds.update { if (blocked) it + userId else it - userId }
    }
}
