package com.torrador.app.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.RealtimeService
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongWithArtist

import io.github.jan.supabase.realtime.PostgresAction

import kotlin.reflect.typeOf

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Drives the notification sheet: live inbox, read receipts, preferences and lifecycle. */
class NotificationsViewModel(
    private val repository: NotificationRepository = NotificationRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends. Up to four banners wait for a slow collector, then the oldest are
     * dropped. With no collector, banners are lost.
     */
    private val _banners = MutableSharedFlow<AppNotification>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** In-app alerts for newly arrived notifications in categories the user allows. */
    val banners: SharedFlow<AppNotification> = _banners.asSharedFlow()
    private var liveJob: Job? = null
    private var preferences: NotificationPreferences? = null

    private var userId: String? = null

    /** Wires the device preference controller and publishes its current categories to observers. */
    fun attachPreferences(preferences: NotificationPreferences) {
        this.preferences = preferences
        _uiState.update { it.copy(settings = preferences.snapshot()) }
    }

    /** Loads the user's inbox and starts listening for changes to it. */
    fun start(userId: String) {
        // Repeated calls for the same user keep the existing subscription instead of opening a
        // second one.
        if (this.userId == userId) return
        // Switching to another account clears the previous user's inbox, filter and flags before
        // loading the new one.
        if (this.userId != null) _uiState.value = NotificationsUiState()
        this.userId = userId
        refresh()
        watch(userId)
    }

    private fun watch(userId: String) {
        // Only one realtime collector runs at a time; the old account's stream stops before the
        // new one starts.
        liveJob?.cancel()
        liveJob = viewModelScope.launch {
            RealtimeService.changes("notifications", "user_id", userId).collect { action ->
                // Ignore anything that lands after the account changed — the UI no longer shows this user's inbox.
                if (this@NotificationsViewModel.userId != userId) return@collect
                when (action) {
                    // Fetch the full row before showing it.
                    is PostgresAction.Insert -> runCatching {
                        // Rows that fail to decode are skipped silently; only the id is used from
                        // the payload.
                        action.serializer.decode<NotificationRow>(typeOf<NotificationRow>(), action.record.toString())
                    }.getOrNull()?.let { onNotificationArrived(it.id) }
                    // An updated row: re-render it without alerting.
                    is PostgresAction.Update -> runCatching {
                        action.serializer.decode<NotificationRow>(typeOf<NotificationRow>(), action.record.toString())
                    }.getOrNull()?.let { refreshOne(it.id) }
                    // A deleted row: reload the inbox.
                    is PostgresAction.Delete -> refresh()
                    else -> Unit
                }
            }
        }
    }

    /** A record landed: show it and, when the user allows that category, raise an in-app banner. */
    private fun onNotificationArrived(id: String) {
        viewModelScope.launch {
            // Re-fetched by id rather than taken from the realtime payload.
            val notification = repository.byId(id).getOrNull() ?: return@launch
            // The row may already be present if a refresh raced with this insert, so it is added
            // once, newest first.
            _uiState.update { state ->
                if (state.notifications.any { it.id == notification.id }) state
                else state.copy(notifications = listOf(notification) + state.notifications)
            }
            val settings = _uiState.value.settings
            // A banner needs both the category allowed and banners switched on. Settings are read
            // after the inbox update.
            if (settings.allows(notification.kind) && settings.bannersEnabled) {
                _banners.tryEmit(notification)
            }
        }
    }

    /** Re-renders one inbox row whose server state changed (e.g. another device marked it read). */
    private fun refreshOne(id: String) {
        viewModelScope.launch {
            val notification = repository.byId(id).getOrNull() ?: return@launch
            _uiState.update { state ->
                state.copy(notifications = state.notifications.map { if (it.id == notification.id) notification else it })
            }
        }
    }

    fun refresh() {
        val userId = userId ?: return
        // Both outcomes clear isLoading. A failure keeps the rows already shown.
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            val result = repository.recent(userId)
            // A result for an account that is no longer active is dropped.
            if (this@NotificationsViewModel.userId != userId) return@launch
            result
                .onSuccess { notifications -> _uiState.update { it.copy(isLoading = false, notifications = notifications, errorMessage = null) } }
                .onFailure { failure ->
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = ErrorMessages.friendly(failure, "Could not load notifications."))
                    }
                }
        }
    }

    fun selectFilter(filter: NotificationFilter) {
        _uiState.update { it.copy(filter = filter) }
    }

    /** Opens the sheet on the default "All" filter, reloads the inbox and marks it read on the server. */
    fun open() {
        // The filter resets even before a user is set; reloading and marking read need a user.
        _uiState.update { it.copy(isOpen = true, filter = NotificationFilter.ALL) }
        val userId = userId ?: return
        refresh()
        // The result is ignored, and local rows stay unread until close, so the dots remain
        // visible while the sheet is open.
        viewModelScope.launch { repository.markAllRead(userId) }
    }

    /** Closes the sheet and clears the session-only blue dots; records remain read from open. */
    fun close() {
        _uiState.update { state ->
            state.copy(
                isOpen = false,
                notifications = state.notifications.map {
                    // This is a local marker rather than a server timestamp; a reload replaces it
                    // with the server value.
                    if (it.isUnread) it.copy(readAt = MARKED_READ) else it
                },
            )
        }
    }

    fun setAllEnabled(enabled: Boolean) {
        preferences?.allEnabled = enabled
        syncSettings()
    }

    fun setBannersEnabled(enabled: Boolean) {
        preferences?.bannersEnabled = enabled
        syncSettings()
    }

    fun setSettingEnabled(setting: NotificationSetting, enabled: Boolean) {
        preferences?.setEnabled(setting, enabled)
        syncSettings()
    }

    private fun syncSettings() {
        // Until preferences are attached, the setters change nothing and settings keep their last
        // snapshot.
        val preferences = preferences ?: return
        _uiState.update { it.copy(settings = preferences.snapshot()) }
    }

    fun openActor(actorId: String, onReady: (String) -> Unit) {
        // onReady runs only when the lookup succeeds and finds an artist; failures are silent.
        viewModelScope.launch { feedRepository.artistByUserId(actorId).getOrNull()?.let { onReady(it.id) } }
    }

    fun openSong(songId: String, onReady: (SongWithArtist) -> Unit) {
        // Only the first match is passed on; an empty or failed lookup never calls onReady.
        viewModelScope.launch { feedRepository.songsByIds(listOf(songId)).getOrNull()?.firstOrNull()?.let { onReady(it) } }
    }

    fun actorAvatarUrl(path: String): String = avatarStorage.publicUrl(path)

    private companion object {
        const val MARKED_READ = "read"
    }

    override fun onCleared() {
        liveJob?.cancel()
        super.onCleared()
    }
}
