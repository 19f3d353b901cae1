/*
 * Drives a per-song action menu by keeping one immutable SongMenuUiState in a StateFlow and
 * replacing it through copy on each user action. open starts the state for a song and loads its
 * tags. The chat and playlist pickers then read that song from state and call the message and
 * playlist repositories in viewModelScope coroutines. setUser has to run first, because sending,
 * loading playlists and creating a playlist all return silently while no user id is set. Tag
 * results and successful sends check that the menu still shows the same song, so a late reply for
 * an earlier song is dropped.
 */
package com.torrador.app.song

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.messaging.MessageRepository
import com.torrador.app.playlist.PlaylistNotices
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.playlist.PlaylistSummary

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Each repository has a default instance, so the class can be built with no arguments.
 */
class SongMenuViewModel(
    private val playlistRepository: PlaylistRepository = PlaylistRepository(),
    private val tagRepository: TagRepository = TagRepository(),
    private val messageRepository: MessageRepository = MessageRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(SongMenuUiState())
    val uiState: StateFlow<SongMenuUiState> = _uiState.asStateFlow()

    /**
     * Stays null until setUser runs; every action that needs it returns early while it is null.
     */
    private var userId: String? = null

    fun setUser(userId: String) {
        this.userId = userId
    }

    fun open(song: SongWithArtist, isLiked: Boolean) {
        // A fresh state replaces the old one rather than copying it, so picker flags, selections,
        // messages and tags from the previous song are all cleared.
        _uiState.value = SongMenuUiState(song = song, isLiked = isLiked)
        // Tags only land if the menu still shows the same song.
        viewModelScope.launch {
            tagRepository.forSong(song.id).onSuccess { tags ->
                _uiState.update { current ->
                    if (current.song?.id == song.id) current.copy(tags = tags) else current
                }
            }
        }
    }

    fun close() {
        // Setting song to null also makes a pending tag load for the old song discard its result.
        _uiState.value = SongMenuUiState()
    }

    // region Chat picker

    fun showChatPicker() {
        // Old status and error text is cleared so it does not show beside the newly opened picker.
        _uiState.update { it.copy(isChoosingChat = true, statusMessage = null, errorMessage = null) }
    }

    fun hideChatPicker() {
        // Only the query is reset, and sentChatIds is kept, so reopening the picker still marks
        // chats this song was already sent to.
        _uiState.update { it.copy(isChoosingChat = false, chatQuery = "") }
    }

    fun onChatQueryChange(value: String) {
        _uiState.update { it.copy(chatQuery = value) }
    }

    /** Drops this song into [conversationId] as a shared-song message. */
    fun sendToChat(conversationId: String, name: String?) {
        val song = _uiState.value.song ?: return
        val uid = userId ?: return
        // Only one send runs at a time, and a tap on any chat while a send is pending is ignored.
        if (_uiState.value.sendingToConversationId != null) return

        // The pending id is set before the launch, so the guard above blocks repeat taps at once.
        _uiState.update { it.copy(sendingToConversationId = conversationId, errorMessage = null) }
        viewModelScope.launch {
            messageRepository.sendSong(conversationId, uid, song.id, song.title).fold(
                onSuccess = {
                    _uiState.update { current ->
                        if (current.song?.id == song.id) {
                            current.copy(
                                sendingToConversationId = null,
                                sentChatIds = current.sentChatIds + conversationId,
                                statusMessage = "Sent" + (name?.let { " to $it" } ?: ""),
                            )
                        } else current
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        // Unlike success, this path does not check the shown song, so the error
                        // lands on whatever the menu currently holds.
                        it.copy(
                            sendingToConversationId = null,
                            errorMessage = ErrorMessages.friendly(error, "Could not send that track."),
                        )
                    }
                },
            )
        }
    }

    // endregion

    // region Playlist picker

    fun showPlaylistPicker() {
        val uid = userId ?: return
        // May be null when no song is open, and it is passed to summaries as it is.
        val songId = _uiState.value.song?.id
        // Opens the picker with an empty selection while the playlists load.
        _uiState.update {
            it.copy(
                isChoosingPlaylist = true,
                selectedPlaylistIds = emptySet(),
                deselectedPlaylistIds = emptySet(),
                playlistQuery = "",
                isNamingPlaylist = false,
                newPlaylistTitle = "",
                isLoadingPlaylists = true,
                showAllPlaylists = false,
                statusMessage = null,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            // The loaded list replaces playlists and clears the loading flag whether or not the
            // picker is still open.
            playlistRepository.summaries(uid, songId).fold(
                onSuccess = { summaries ->
                    _uiState.update { it.copy(playlists = summaries, isLoadingPlaylists = false) }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isLoadingPlaylists = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not load your playlists."),
                        )
                    }
                },
            )
        }
    }

    fun onPlaylistQueryChange(value: String) {
        _uiState.update { it.copy(playlistQuery = value) }
    }

    /** Flips whether all playlists are shown. */
    fun toggleShowAllPlaylists() {
        _uiState.update { it.copy(showAllPlaylists = !it.showAllPlaylists) }
    }

    /**
     * A row that holds the song toggles its id in deselectedPlaylistIds, and any other row toggles
     * in selectedPlaylistIds. For example, tapping an empty playlist twice adds its id and then
     * removes it.
     */
    fun togglePlaylistSelection(summary: PlaylistSummary) {
        // Rows that already hold the song but may not drop it cannot be toggled.
        if (summary.containsSong && !summary.canRemoveSong) return
        _uiState.update {
            if (summary.containsSong) {
                it.copy(
                    deselectedPlaylistIds = toggle(it.deselectedPlaylistIds, summary.id),
                    errorMessage = null,
                )
            } else {
                it.copy(
                    selectedPlaylistIds = toggle(it.selectedPlaylistIds, summary.id),
                    errorMessage = null,
                )
            }
        }
    }

    /**
     * Returns a new set, either without id if it was present or with it added.
     */
    private fun toggle(ids: Set<String>, id: String) = if (id in ids) ids - id else ids + id

    fun startNamingPlaylist() {
        _uiState.update { it.copy(isNamingPlaylist = true, errorMessage = null) }
    }

    fun cancelNamingPlaylist() {
        _uiState.update { it.copy(isNamingPlaylist = false, newPlaylistTitle = "") }
    }

    fun onNewPlaylistTitleChange(value: String) {
        _uiState.update { it.copy(newPlaylistTitle = value, errorMessage = null) }
    }

    /** Creates the named playlist, which is then selected for this song. */
    fun createPlaylist() {
        val uid = userId ?: return
        val title = _uiState.value.newPlaylistTitle.trim()
        // Titles that are blank after trimming, such as "   ", are ignored without an error.
        if (title.isEmpty()) return
        viewModelScope.launch {
            playlistRepository.create(uid, title).fold(
                onSuccess = { playlist ->
                    val summary = PlaylistSummary(playlist, 0, null, false)
                    _uiState.update {
                        // The new playlist goes first and is preselected, so confirming then adds
                        // the song to it. The query is cleared so the new row is not filtered out.
                        it.copy(
                            playlists = listOf(summary) + it.playlists,
                            selectedPlaylistIds = it.selectedPlaylistIds + playlist.id,
                            isNamingPlaylist = false,
                            newPlaylistTitle = "",
                            playlistQuery = "",
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(errorMessage = ErrorMessages.friendly(error, "Could not make that playlist."))
                    }
                },
            )
        }
    }

    /**
     * Applies the selection: adds the song to the selected playlists, removes
     * it from the deselected ones, then reports the outcome and calls [onDone].
     */
    fun confirmAddToPlaylists(onDone: () -> Unit) {
        val song = _uiState.value.song ?: return
        val state = _uiState.value
        // Ids are matched against the loaded playlists, so a selected id missing from that list is
        // skipped.
        val lists = state.playlists.filter { state.selectedPlaylistIds.contains(it.id) }
        val removals = state.playlists.filter { state.deselectedPlaylistIds.contains(it.id) }
        // Nothing happens when there is nothing to change, and isSaving stays false.
        if (lists.isEmpty() && removals.isEmpty()) return

        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            // Each list resolves independently; partial success is fine.
            val added = lists.filter { summary ->
                playlistRepository.add(summary.id, song.id).isSuccess
            }
            val removed = removals.filter { summary ->
                playlistRepository.removeConfirmed(summary.id, song.id).isSuccess
            }

            if (added.isEmpty() && removed.isEmpty()) {
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage = if (removals.isNotEmpty() && lists.isEmpty()) {
                            "Could not remove that song."
                        } else {
                            "Could not save those changes."
                        },
                    )
                }
                return@launch
            }

            // Mixed results win first, then removals, then additions. For example, 0 added and 3
            // removed gives "Removed from 3 playlists".
            val notice = when {
                added.isNotEmpty() && removed.isNotEmpty() -> "Playlists updated"
                removed.size == 1 -> "Removed from ${removed.first().title}"
                removed.size > 1 -> "Removed from ${removed.size} playlists"
                added.size == 1 -> "Added to ${added.first().title}"
                else -> "Added to ${added.size} playlists"
            }
            // Counts the requested changes that did not succeed. For example, 3 selected with 2
            // added, plus 1 deselected and 1 removed, gives 1, so the text reads "Added to 2
            // playlists · 1 couldn't be changed".
            val failures = (lists.size - added.size) + (removals.size - removed.size)
            _uiState.update {
                it.copy(
                    isChoosingPlaylist = false,
                    isSaving = false,
                    statusMessage = if (failures > 0) "$notice · $failures couldn't be changed" else notice,
                )
            }
            // The same text also goes to PlaylistNotices. onDone runs only when at least one
            // change succeeded, because total failure returned earlier.
            PlaylistNotices.show(
                if (failures > 0) "$notice · $failures couldn't be changed" else notice,
            )
            onDone()
        }
    }

    // endregion

    /** Keeps the menu's like state in step when liked from inside the menu. */
    fun onLikeToggled(isLiked: Boolean) {
        // Only the flag changes, and nothing here calls a repository to store the like.
        _uiState.update { it.copy(isLiked = isLiked) }
    }
}
