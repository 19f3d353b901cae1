package com.torrador.app.messaging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.RealtimeService
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.BlockNotices
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MessagesViewModel(
    private val repository: MessageRepository = MessageRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    private val _uiState = MutableStateFlow(MessagesUiState())
    val uiState: StateFlow<MessagesUiState> = _uiState.asStateFlow()

    private var userId: String? = null
    private var liveJob: Job? = null

    /** Loads the inbox once per signed-in user. */
    fun start(userId: String) {
        // The same user calling again neither reloads nor starts a second watcher.
        if (this.userId == userId) return
        // A different user signed in: drop the previous one's inbox so a stale
        // list can't flash before the new load lands.
        if (this.userId != null) _uiState.value = MessagesUiState()
        this.userId = userId
        // Per-user on-device state is loaded before the first fetch, so the first list renders
        // with pins, hides and seen requests applied.
        _uiState.update {
            it.copy(
                viewerId = userId,
                seenRequestIds = SeenRequestsStore.load(userId),
                hiddenChats = HiddenChatsStore.load(userId),
                pinnedChatIds = PinnedChatsStore.load(userId),
            )
        }
        load(initial = true)
        watchInbox(userId)
    }

    fun refresh() = load(initial = false)

    /**
     * Keeps the inbox live: when a message or a conversation row changes,
     * re-pull the list in the background. Cancelled when the inbox is replaced
     * or torn down.
     */
    private fun watchInbox(userId: String) {
        // Cancelling first ensures only one pair of change collectors runs, for the current user.
        liveJob?.cancel()
        liveJob = viewModelScope.launch {
            launch {
                RealtimeService.changes("messages").collect {
                    // Guards against events arriving for a user who has since been replaced, so
                    // they never reload another account's inbox.
                    if (this@MessagesViewModel.userId == userId) reloadQuietly(userId)
                }
            }
            launch {
                RealtimeService.changes("conversations").collect {
                    if (this@MessagesViewModel.userId == userId) reloadQuietly(userId)
                }
            }
        }
    }

    /** Re-pulls the inbox without the loading spinner. No-op when signed out. */
    fun syncQuietly() {
        val userId = userId ?: return
        viewModelScope.launch { reloadQuietly(userId) }
    }

    /** Pins/unpins a chat for this user and persists it on-device. */
    fun togglePin(conversationId: String) {
        val userId = userId ?: return
        val pinned = _uiState.value.pinnedChatIds.let {
            // Toggles membership: a pinned id is removed and an unpinned id is added.
            if (conversationId in it) it - conversationId else it + conversationId
        }
        _uiState.update { it.copy(pinnedChatIds = pinned) }
        PinnedChatsStore.save(userId, pinned)
    }

    /**
     * Hides a chat from this user's inbox on this device, keyed by the time of
     * its last message.
     */
    fun hideChat(summary: ConversationSummary) {
        val userId = userId ?: return
        // The hide is keyed by the last message time, so a chat with no messages yet can't be
        // hidden.
        val visibleAt = summary.conversation.lastMessageAt ?: return
        // Drop entries whose conversation is gone or has a newer message, so the
        // store can't grow without bound.
        val live = _uiState.value.conversations.associate { it.id to it.conversation.lastMessageAt }
        // Keeps only entries whose conversation is still listed with the same lastMessageAt. A
        // chat hidden at one timestamp that later gets a newer message loses its entry here, so it
        // shows again.
        val pruned = _uiState.value.hiddenChats.filter { (id, at) -> live[id] == at }
        val hidden = pruned + (summary.id to visibleAt)
        // Nothing changed: no state bump.
        if (hidden == _uiState.value.hiddenChats) return
        _uiState.update { it.copy(hiddenChats = hidden) }
        HiddenChatsStore.save(userId, hidden)
    }

    /**
     * Optimistically drops a conversation's unread count the moment it is opened,
     * so the list shows it read straight away; the next quiet reload reconciles
     * against the server. No-op when the row is already read.
     */
    fun markReadLocally(conversationId: String) {
        val current = _uiState.value.conversations
        val next = current.map {
            // Rows already at zero are left as they are, so the equality check below catches a
            // no-op.
            if (it.id == conversationId && it.unreadCount > 0) it.copy(unreadCount = 0) else it
        }
        if (next == current) return
        _uiState.update { it.copy(conversations = next) }
    }

    private suspend fun reloadQuietly(userId: String) {
        // Background sync: only apply a newly-fetched list when it actually
        // differs, so an unchanged inbox doesn't trigger a needless recompose.
        val updated = repository.inbox(userId).getOrNull() ?: return
        if (this.userId != userId) return
        if (updated != _uiState.value.conversations) {
            _uiState.update { it.copy(conversations = updated) }
        }
    }

    override fun onCleared() {
        liveJob?.cancel()
        super.onCleared()
    }

    private fun load(initial: Boolean) {
        val userId = userId ?: return
        _uiState.update {
            it.copy(
                isLoading = initial && it.conversations.isEmpty(),
                isRefreshing = !initial,
            )
        }
        viewModelScope.launch {
            repository.inbox(userId)
                .onSuccess { conversations ->
                    if (this@MessagesViewModel.userId != userId) return@onSuccess
                    _uiState.update {
                        it.copy(
                            conversations = conversations,
                            isLoading = false,
                            isRefreshing = false,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { err ->
                    if (this@MessagesViewModel.userId != userId) return@onFailure
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            errorMessage = ErrorMessages.friendly(err, "Could not load your messages."),
                        )
                    }
                }
        }
    }

    /**
     * Marks the current pending-request set as seen, clearing the Requests
     * button's badge. Only requests present at this moment are marked, so a
     * newer request arriving later still counts. Persisted on-device so a seen
     * request doesn't re-badge every session.
     */
    fun markRequestsSeen() {
        val userId = userId ?: return
        val seen = _uiState.value.requests.map { it.id }.toSet()
        // The seen set is replaced, not merged, so requests no longer pending drop out of it.
        if (seen == _uiState.value.seenRequestIds) return
        _uiState.update { it.copy(seenRequestIds = seen) }
        SeenRequestsStore.save(userId, seen)
    }

    fun selectTab(tab: MessageTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    fun onQueryChange(value: String) {
        _uiState.update { it.copy(query = value) }
    }

    fun accept(conversationId: String) {
        viewModelScope.launch {
            // The inbox reloads only after a successful accept. On failure the list stays as it
            // was.
            repository.accept(conversationId)
                .onSuccess { load(initial = false) }
                .onFailure { err ->
                    _uiState.update { it.copy(errorMessage = ErrorMessages.friendly(err, "Could not accept that request.")) }
                }
        }
    }

    /** Declines a message request, then reloads the inbox. */
    fun decline(conversationId: String) {
        val userId = userId ?: return
        viewModelScope.launch {
            repository.declineRequest(conversationId, userId)
                .onSuccess { load(initial = false) }
                .onFailure { _uiState.update { it.copy(errorMessage = "Could not decline that request.") } }
            // The reload runs only after a successful decline, so a failure's message stays shown.
        }
    }

    /**
     * Opens the 1:1 chat between the signed-in user and [personId], and hands
     * its id to [onReady] for navigation.
     */
    fun openWith(personId: String, onReady: (String) -> Unit) {
        viewModelScope.launch {
            repository.openConversation(personId)
                .onSuccess { conversationId ->
                    onReady(conversationId)
                    load(initial = false)
                }
                .onFailure { err ->
                    val msg = ErrorMessages.friendly(err, "Could not open that chat.")
                    _uiState.update { it.copy(errorMessage = msg) }
                    // The error is both stored in state and shown as a notice.
                    BlockNotices.show(msg, true)
                }
        }
    }

    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)
}
