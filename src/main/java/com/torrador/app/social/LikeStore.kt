package com.torrador.app.social

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The shared heart state.
 */
object LikeStore {

    private val repository = LikeRepository()

    /**
     * Liked song ids, most recently liked first.
     */
    private val _likedOrder = kotlinx.coroutines.flow.MutableStateFlow<List<String>>(emptyList())
    val likedOrder = _likedOrder.asStateFlow()

    private val _likedSongIds = MutableStateFlow<Set<String>>(emptySet())
    val likedSongIds = _likedSongIds.asStateFlow()

    private var userId: String? = null
    private var isLoading = false

    /**
     * Whether the set above has been filled from the server.
     *
     * Read this rather than `likedSongIds.isEmpty()`. "Not loaded yet" and "loaded, and there
     * are none" are both an empty set, but only the first needs a load.
     *
     * [load] sets this only on success, so a failed load leaves it false and [ensureLoaded]
     * tries again on the next call. [clear] resets it.
     */
    private val _isLoaded = MutableStateFlow(false)
    val isLoaded: StateFlow<Boolean> = _isLoaded.asStateFlow()

    /** Told to the user once per toggle, after the state has already changed. */
    private val _notices = MutableSharedFlow<LikeNotice>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * With one buffer slot that drops the oldest, tryEmit never fails; a slow collector sees only
     * the newest notice.
     */
    val notices = _notices.asSharedFlow()

    /**
     * Numbers notices so two identical toggles in a row still arrive as two distinct notices.
     */
    private var noticeSeq = 0L

    fun isLiked(songId: String): Boolean = songId in _likedSongIds.value

    /**
     * Load if we haven't, for THIS user — and keep what we have if we have.
     *
     * The check is on the user the set was fetched for, which [userId] records, not on whether
     * the set is empty. [clear] forgets the user, so the next call reloads.
     */
    fun ensureLoaded(userId: String, scope: CoroutineScope) {
        // Skip only when this same user is already loaded or loading; a different user always
        // reloads.
        if (this.userId == userId && (isLoaded.value || isLoading)) return
        load(userId, scope)
    }

    fun load(userId: String, scope: CoroutineScope) {
        this.userId = userId
        isLoading = true
        scope.launch {
            try {
                repository.likedSongIds(userId)
                    .onSuccess {
                        // A load for a user who is no longer current (cleared or switched) is dropped.
                        if (LikeStore.userId != userId) return@onSuccess
                        publish(it)
                        _isLoaded.value = true
                    }
                    .onFailure { Log.w("Torrador", "could not load likes", it) }
            } finally {
                // In finally so a failed or cancelled load still clears the flag; otherwise
                // ensureLoaded would skip every later call. A newer user's load keeps its own flag.
                if (LikeStore.userId == userId) isLoading = false
            }
        }
    }

    fun toggle(songId: String, scope: CoroutineScope) {
        // No user means nothing was loaded since the last clear, so the toggle does nothing.
        val uid = userId ?: return
        val wasLiked = songId in _likedSongIds.value

        // Optimistic: the local state changes right away. If the write fails, only this song is
        // put back as it was; toggles made meanwhile stay.
        val before = _likedOrder.value
        // Unliking removes the id wherever it sits; liking puts it in front. With [b, a], liking c
        // gives [c, b, a].
        publish(if (wasLiked) before - songId else listOf(songId) + before)

        // Fires immediately, not after the write; the state has already changed.
        noticeSeq++
        _notices.tryEmit(LikeNotice(noticeSeq, liked = !wasLiked))

        scope.launch {
            val result = if (wasLiked) repository.unlike(uid, songId) else repository.like(uid, songId)
            result.exceptionOrNull()?.let { error ->
                Log.w("Torrador", "like failed, putting it back", error)
                val now = _likedOrder.value
                publish(if (wasLiked) now.toMutableList().apply { add(before.indexOf(songId).coerceAtMost(size), songId) } else now - songId)
            }
        }
    }

    fun clear() {
        userId = null
        isLoading = false
        // Back to "never loaded", so the next load calls the network. publish(emptyList())
        // below does not do this — an empty list is the state [isLoaded] exists to distinguish
        // from "loaded".
        _isLoaded.value = false
        publish(emptyList())
    }

    private fun publish(order: List<String>) {
        // distinct keeps the first occurrence, so the most recent like stays in front: [c, a, c]
        // becomes [c, a]. Both flows come from this one list, so they always agree.
        val clean = order.distinct()
        _likedOrder.value = clean
        _likedSongIds.value = clean.toSet()
    }
}
