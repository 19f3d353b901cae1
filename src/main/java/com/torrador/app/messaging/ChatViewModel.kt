package com.torrador.app.messaging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.RealtimeService
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.social.BlockRepository
import com.torrador.app.social.BlockStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update

class ChatViewModel(
    private val repository: MessageRepository = MessageRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val songRepository: SongRepository = SongRepository(),
    private val trustRepository: CollabTrustRepository = CollabTrustRepository(),
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
) : ViewModel() {

    internal val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    /** Held so [onCleared] can cancel the realtime subscriptions. */
    private var liveJob: Job? = null
    private var typingJob: Job? = null
    private var typingStopJob: Job? = null
    internal var otherTypingTimeout: Job? = null
    /**
     * 0 means no recent "typing" was sent, so the next keystroke announces at once.
     */
    private var lastTypingSentAt = 0L

    internal var userId: String? = null
    private var myArtistId: String? = null

    init {
        viewModelScope.launch {
            // Before a thread is open there is no other person, so updates are ignored. open()
            // reads the current block state itself.
            BlockStore.blockedIds.collect { blocked ->
                val other = _uiState.value.other ?: return@collect
                _uiState.update { it.copy(isBlocked = other.id in blocked) }
            }
        }
    }

    /** Open the thread for a conversation summary already in hand. */
    fun open(userId: String, summary: ConversationSummary) {
        this.userId = userId
        BlockStore.ensureLoaded(userId, viewModelScope)
        // Replaced whole, so no messages, invites or cached songs from a previously opened thread
        // carry over.
        _uiState.value = ChatUiState(
            conversationId = summary.id,
            other = summary.other,
            viewerId = userId,
            isRequest = summary.isRequestFor(userId),
            isPending = summary.isPendingFrom(userId),
            isLoading = true,
            isBlocked = BlockStore.isBlocked(summary.other?.id),
        )
        loadMessages(summary.id)
        watchMessages(summary.id)
        watchTyping(summary.id)
        // With no other person there is no artist lookup, so otherArtistId stays null and
        // setTrustOther does nothing.
        summary.other?.let { loadOtherArtist(it.id, userId) }
        // Opening your own inbox conversation counts as reading it. A request
        // stays unread until the user actually accepts it.
        if (!summary.isRequestFor(userId)) markRead(summary.id, userId)
    }

    /**
     * Open the thread with a person you've never messaged. Nothing is marked
     * read here.
     */
    fun openNew(userId: String, conversationId: String, person: ChatPerson) {
        this.userId = userId
        BlockStore.ensureLoaded(userId, viewModelScope)
        _uiState.value = ChatUiState(
            conversationId = conversationId,
            other = person,
            viewerId = userId,
            isLoading = true,
            isBlocked = BlockStore.isBlocked(person.id),
        )
        loadMessages(conversationId)
        watchMessages(conversationId)
        watchTyping(conversationId)
        loadOtherArtist(person.id, userId)
    }

    private fun loadMessages(conversationId: String) {
        viewModelScope.launch {
            repository.messages(conversationId)
                .onSuccess { messages ->
                    _uiState.update { it.copy(messages = messages, isLoading = false) }
                    // These run one after another in this coroutine; each returns early when no
                    // message is of its kind.
                    loadSharedSongs(messages)
                    loadInvites(messages)
                    loadPlaylistInvites(messages)
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessages.friendly(e, "Could not load this chat."),
                        )
                    }
                }
        }
    }

    /** Subscribe to the thread live; cancelled in [onCleared]. */
    private fun watchMessages(conversationId: String) {
        // Cancel the previous subscription so reopening in this ViewModel never collects two
        // threads at once.
        liveJob?.cancel()
        liveJob = viewModelScope.launch { collectMessages(conversationId, this) }
    }

    /** A message arrived live: add it (deduped), load any new shared song, mark read. */
    internal fun onMessageArrived(conversationId: String, message: Message) {
        val me = userId
        // The same message can come back from send() and from the live insert. Whichever lands
        // second is dropped by id.
        _uiState.update { state ->
            if (state.messages.any { it.id == message.id }) state
            else state.copy(
                messages = state.messages + message,
                // A reply arrived — no longer guessing.
                otherIsTyping = if (message.senderId == me) state.otherIsTyping else false,
            )
        }
        if (message.isSong()) viewModelScope.launch { loadSharedSongs(listOf(message)) }
        if (message.isCollabInvite()) viewModelScope.launch { loadInvites(listOf(message)) }
        if (message.isPlaylistInvite()) viewModelScope.launch { loadPlaylistInvites(listOf(message)) }
        // It landed on an open thread, so it's been read.
        if (me != null && message.senderId != me && !_uiState.value.isRequest) {
            // Only the other person's messages on an accepted thread mark it read; our own and a
            // request's never do.
            markRead(conversationId, me)
        }
    }

    /** Live typing indicator from the other side of the thread. */
    private fun watchTyping(conversationId: String) {
        // Same as for messages: one typing subscription at a time.
        typingJob?.cancel()
        typingJob = viewModelScope.launch { watchTyping(this@ChatViewModel, conversationId) }
    }

    /**
     * The user is typing: announce it, throttled so a held key doesn't flood the
     * channel, then announce the stop after a pause. Sending empty turns it off.
     */
    private fun signalTyping(sending: Boolean) {
        val conversationId = _uiState.value.conversationId ?: return
        val me = userId ?: return
        // Drop any pending stop first, so a stale stop can't fire after typing resumes, or repeat
        // one sent just below.
        typingStopJob?.cancel()

        if (!sending) {
            lastTypingSentAt = 0L
            RealtimeService.sendTyping(conversationId, me, isTyping = false)
            return
        }

        val now = System.currentTimeMillis()
        // Announce only when more than TYPING_THROTTLE_MS has passed since the last "typing" sent.
        // Keystrokes at 0, 1,500 and 2,500 ms send at 0 and 2,500 only. One at exactly 2,000 would
        // not send, since the test is strict. A reset to 0 makes the next keystroke send at once.
        if (now - lastTypingSentAt > TYPING_THROTTLE_MS) {
            lastTypingSentAt = now
            RealtimeService.sendTyping(conversationId, me, isTyping = true)
        }
        // This restarts on every keystroke, so the stop goes out TYPING_IDLE_MS after the last
        // one. It also resets the throttle, so typing again is announced immediately.
        typingStopJob = viewModelScope.launch {
            delay(TYPING_IDLE_MS)
            lastTypingSentAt = 0L
            RealtimeService.sendTyping(conversationId, me, isTyping = false)
        }
    }

    override fun onCleared() {
        // Tell the other side we stopped rather than leave them waiting out their timeout. The
        // stop path sends directly without launching.
        signalTyping(false)
        liveJob?.cancel()
        typingJob?.cancel()
        super.onCleared()
    }

    private fun markRead(conversationId: String, userId: String) {
        viewModelScope.launch { repository.markRead(conversationId, userId) }
    }

    /** Load any song a message shares that we don't have yet (cached for the run). */
    private suspend fun loadSharedSongs(messages: List<Message>) {
        // Ids already in sharedSongs are skipped, including ones stored as null. An id the server
        // didn't return is recorded as null and never requested again.
        val have = _uiState.value.sharedSongs.keys
        val missing = messages.filter { it.isSong() }
            .mapNotNull { it.songId }
            .distinct()
            .filterNot { it in have }
        if (missing.isEmpty()) return

        // On failure nothing is recorded, so a later message with the same song retries it.
        feedRepository.songsByIds(missing).onSuccess { songs ->
            val byId = songs.associateBy { it.id }
            _uiState.update { state ->
                state.copy(sharedSongs = state.sharedSongs + missing.associateWith { byId[it] })
            }
        }
    }

    /** Unsend a message you sent — and only one you sent. */
    fun deleteMessage(messageId: String) {
        val state = _uiState.value
        val message = state.messages.firstOrNull { it.id == messageId } ?: return
        if (message.senderId != userId) return

        // Drop it right away, like it never existed; put it back if the delete fails.
        _uiState.update { current -> current.copy(messages = current.messages.filterNot { it.id == messageId }) }

        viewModelScope.launch {
            // Put it back only if it isn't already there, sorted by createdAt so it returns to its
            // old place.
            repository.deleteMessage(messageId).onFailure { error ->
                _uiState.update { current ->
                    val restored = if (current.messages.any { it.id == messageId }) current.messages
                    else (current.messages + message).sortedBy { it.createdAt }
                    current.copy(
                        messages = restored,
                        errorMessage = ErrorMessages.friendly(error, "Could not delete that message."),
                    )
                }
            }
        }
    }

    /**
     * Resolve each collab invite's song once and work out, for each side, whether
     * it's still owed an answer — and whether *we* owe one.
     */
    private suspend fun loadInvites(messages: List<Message>) {
        // Unlike shared songs, ids already resolved are fetched again, and the fresh entry
        // replaces the old one.
        val missing = messages.filter { it.isCollabInvite() }
            .mapNotNull { it.songId }
            .distinct()
        if (missing.isEmpty()) return

        // Who *we* are on the thread decides which feature is ours to answer.
        val myArtistId = myArtistId ?: userId?.let { me ->
            feedRepository.artistByUserId(me).getOrNull()?.id?.also { myArtistId = it }
        }
        // Falls back to its own lookup when loadOtherArtist hasn't filled otherArtistId yet; that
        // result isn't stored. Our own id, by contrast, is cached in myArtistId after the first
        // successful lookup.
        val otherArtistId = _uiState.value.otherArtistId
            ?: _uiState.value.other?.id?.let { otherId ->
                feedRepository.artistByUserId(otherId).getOrNull()?.id
            }

        // A failed lookup counts as no songs, so no invite is recorded and a later call retries.
        val songs = feedRepository.songsByIds(missing).getOrNull() ?: emptyList()
        val resolved = songs.associate { song ->
            // On our own song we show where the other side's feature stands.
            val mine = myArtistId != null && song.artistId == myArtistId
            // On our song we look for their feature; on theirs, for ours. If the needed artist id
            // is unknown, feature is null, so the status is "declined" and nothing awaits us.
            val featuredId = if (mine) otherArtistId else myArtistId
            val feature = featuredId?.let { id ->
                song.features.firstOrNull { it.artistId == id }
            }
            song.id to CollabInvite(
                songId = song.id,
                title = song.title,
                artworkPath = song.artworkPath,
                status = feature?.status ?: "declined",
                // It's only mine to answer when it's their song and my feature is on it.
                isForViewer = !mine && feature != null,
            )
        }

        // An entry for the same song id replaces the earlier one.
        _uiState.update { it.copy(invites = it.invites + resolved) }
    }

    /** Accept or decline a collab invite right from the chat. */
    fun respondToCollab(songId: String, accept: Boolean) {
        viewModelScope.launch {
            songRepository.respondToCollab(songId, accept)
                .onSuccess {
                    _uiState.update { state ->
                        val invite = state.invites[songId] ?: return@update state
                        state.copy(
                            invites = state.invites +
                                (songId to invite.copy(status = if (accept) "accepted" else "declined")),
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(errorMessage = ErrorMessages.friendly(e, "Could not answer that."))
                    }
                }
        }
    }

    /**
     * Resolve each playlist invite and work out whether it's still owed an
     * answer, and whether it's ours to give. On our own playlist we show where
     * the other side stands.
     */
    private suspend fun loadPlaylistInvites(messages: List<Message>) {
        val missing = messages.filter { it.isPlaylistInvite() }
            .mapNotNull { it.playlistId }
            .distinct()
        if (missing.isEmpty()) return
        // Ownership can't be decided without the user, so nothing is resolved.
        val me = userId ?: return

        val resolved = buildMap {
            for (playlistId in missing) {
                // A playlist that fails to load is skipped. A failed collaborator or song-id
                // lookup counts as empty, giving "declined" or a song count of 0.
                val playlist = playlistRepository.byId(playlistId).getOrNull() ?: continue
                val collaborators = playlistRepository.collaborators(playlistId).getOrNull().orEmpty()
                put(
                    playlistId,
                    PlaylistInvite(
                        playlistId = playlistId,
                        title = playlist.title,
                        coverPath = playlist.displayCoverPath,
                        songCount = playlistRepository.songIds(playlistId).getOrNull().orEmpty().size,
                        status = if (playlist.userId == me) {
                            // Ours: show where *they* stand.
                            collaborators.firstOrNull { it.userId != me }?.status ?: "declined"
                        } else {
                            // With no collaborator row for us, the status is "declined" and
                            // isForViewer is false.
                            collaborators.firstOrNull { it.userId == me }?.status ?: "declined"
                        },
                        isForViewer = playlist.userId != me &&
                            collaborators.any { it.userId == me },
                    ),
                )
            }
        }
        _uiState.update { it.copy(playlistInvites = it.playlistInvites + resolved) }
    }

    /** Accept or decline a shared playlist right from the chat. */
    fun respondToPlaylistInvite(playlistId: String, accept: Boolean) {
        viewModelScope.launch {
            playlistRepository.respondToInvite(playlistId, accept)
                .onSuccess {
                    _uiState.update { state ->
                        val invite = state.playlistInvites[playlistId] ?: return@update state
                        state.copy(
                            playlistInvites = state.playlistInvites +
                                (playlistId to invite.copy(status = if (accept) "accepted" else "declined")),
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(errorMessage = ErrorMessages.friendly(e, "Could not answer that."))
                    }
                }
        }
    }

    /** Set the trust between us and the other person's artist. */
    fun setTrustOther(trusted: Boolean) {
        val me = userId ?: return
        // Does nothing until loadOtherArtist has found their artist.
        val theirs = _uiState.value.otherArtistId ?: return

        val previous = _uiState.value.trustsOther
        // Flip it here too so the toggle responds on the tap.
        _uiState.update { it.copy(trustsOther = trusted) }
        viewModelScope.launch {
            (if (trusted) trustRepository.trust(me, theirs) else trustRepository.untrust(me, theirs))
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            trustsOther = previous,
                            errorMessage = ErrorMessages.friendly(e, "Could not update trust."),
                        )
                    }
                }
        }
    }

    /** Find the other person's artist and whether it's in the viewer's trusted list. */
    private fun loadOtherArtist(otherUserId: String, me: String) {
        viewModelScope.launch {
            val theirArtist = feedRepository.artistByUserId(otherUserId).getOrNull() ?: return@launch
            // A failed trusted-list lookup counts as not trusted.
            val trusted = trustRepository.trusted(me).getOrNull().orEmpty()
            _uiState.update {
                it.copy(
                    otherArtistId = theirArtist.id,
                    trustsOther = trusted.any { s -> s.id == theirArtist.id },
                )
            }
        }
    }

    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    fun onDraftChange(value: String) {
        // Cap the draft at 2,000 characters and clear any shown error.
        _uiState.update { it.copy(draft = value.take(2000), errorMessage = null) }
        // A blank or whitespace-only draft counts as stopped typing.
        signalTyping(sending = value.isNotBlank())
    }

    /** Send the draft; the sent message is added once the server returns it. */
    fun send() {
        val me = userId ?: return
        val conversationId = _uiState.value.conversationId ?: return
        val body = _uiState.value.draft.trim()
        // The trimmed body is what gets checked and sent, so whitespace alone is never sent.
        if (!_uiState.value.canSend || body.isEmpty()) return
        // Links are refused before any round trip.
        if (MessageRepository.containsLink(body)) {
            _uiState.update { it.copy(errorMessage = "Links can't be sent in messages.") }
            return
        }

        _uiState.update { it.copy(isSending = true, errorMessage = null) }
        // The message is going one way or another — stop announcing that we're typing.
        signalTyping(false)

        viewModelScope.launch {
            repository.send(conversationId, me, body)
                .onSuccess { sent ->
                    _uiState.update {
                        // The draft is cleared only on success, so a failed send keeps the text
                        // for another try.
                        it.copy(
                            messages = if (it.messages.any { m -> m.id == sent.id }) it.messages
                            else it.messages + sent,
                            draft = "",
                            isSending = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(
                            isSending = false,
                            errorMessage = ErrorMessages.friendly(e, "Could not send that."),
                        )
                    }
                }
        }
    }

    /** Accept the inbound request, then hand off through [onAccepted]. */
    fun accept(onAccepted: () -> Unit = {}) {
        val conversationId = _uiState.value.conversationId ?: return
        viewModelScope.launch {
            repository.accept(conversationId)
                .onSuccess {
                    _uiState.update { it.copy(isRequest = false) }
                    onAccepted()
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(errorMessage = ErrorMessages.friendly(e, "Could not accept that request."))
                    }
                }
        }
    }

    /** Turn down the inbound request, then leave the screen through [onDone]. */
    fun decline(onDone: () -> Unit) {
        val me = userId ?: return
        val conversationId = _uiState.value.conversationId ?: return
        viewModelScope.launch {
            repository.declineRequest(conversationId, me)
                .onSuccess { onDone() }
                .onFailure {
                    // A fixed message is shown rather than the failure's own error.
                    _uiState.update { state -> state.copy(errorMessage = "Could not decline that request.") }
                }
        }
    }

    /** Resolve the other person's artist profile and hand its id to [onReady]. */
    fun openOtherProfile(onReady: (artistId: String) -> Unit) {
        val theirUserId = _uiState.value.other?.id ?: return
        viewModelScope.launch {
            // If the lookup fails or finds no artist, onReady is never called.
            feedRepository.artistByUserId(theirUserId).getOrNull()?.let { profile ->
                onReady(profile.id)
            }
        }
    }

    fun avatarUrl(path: String): String = avatarStorage.publicUrl(path)

    /** Block the person at the other end of this thread. */
    fun block(onDone: (success: Boolean) -> Unit) {
        val other = _uiState.value.other ?: return
        // Ignore a second tap while one is still running.
        if (_uiState.value.isBlocking) return

        // Read before the call, so the spam report follows what the thread was when tapped.
        val wasRequest = _uiState.value.isRequest
        // isBlocking is shared with unblock(), so either one holds off the other while it runs.
        _uiState.update { it.copy(isBlocking = true) }
        viewModelScope.launch {
            BlockRepository().block(other.id)
                .onSuccess {
                    // Keep the shared block list in step, as unblock does.
                    BlockStore.markBlocked(other.id, true)
                    _uiState.update { it.copy(isBlocked = true, isBlocking = false) }
                    // Blocking from a message request also reports it as spam.
                    if (wasRequest) BlockRepository().reportSpam(other.id)
                    onDone(true)
                }
                .onFailure {
                    _uiState.update { it.copy(isBlocking = false) }
                    // Report the failure through onDone(false).
                    onDone(false)
                }
        }
    }

    /** Unblock the person at the other end of this thread. */
    fun unblock() {
        val other = _uiState.value.other ?: return
        // Ignore a second tap while one is still running.
        if (_uiState.value.isBlocking) return
        _uiState.update { it.copy(isBlocking = true) }
        viewModelScope.launch {
            BlockRepository()
                .unblock(other.id)
                .onSuccess {
                    _uiState.update {
                        // Keep the shared block list in step.
                        BlockStore.markBlocked(other.id, false)
                        it.copy(isBlocked = false, isBlocking = false)
                    }
                }
                .onFailure { _uiState.update { it.copy(isBlocking = false) } }
        }
    }

    /**
     * With a 2 s throttle and 6 s timeout, a typist who keeps going refreshes the remote indicator
     * long before it expires.
     */
    private companion object {
        /** Push another "still typing" no more than once per this, however fast they type. */
        const val TYPING_THROTTLE_MS = 2_000L

        /** No keypress within this long means they've stopped. */
        const val TYPING_IDLE_MS = 3_000L

        /** The remote indicator clears itself if its stop "still typing" never arrives. */
        const val TYPING_TIMEOUT_MS = 6_000L
    }
}
