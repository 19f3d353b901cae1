/*
 * Runs the album editor for one artist. It loads the artist's albums and their save counts, keeps
 * the editor drafts, busy flags and messages in one state flow, and writes album changes through
 * the repositories. start must be called first, because it sets the artist and user ids that the
 * loading, cover-upload and save paths need. A cropped cover is uploaded at once but stays pending
 * until save. Save, discard and delete remove cover, audio and artwork files that are being
 * replaced or dropped.
 */
package com.torrador.app.album

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.AudioStorage
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.social.BlockNotices
import com.torrador.app.song.Song
import com.torrador.app.song.SongRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Each dependency has a default instance. Cover storage uses the song-artwork bucket, so album
 * covers and track artwork are deleted through the same storage.
 */
class ArtistAlbumsViewModel(
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val songRepository: SongRepository = SongRepository(),
    private val savedAlbumRepository: SavedAlbumRepository = SavedAlbumRepository(),
    private val coverStorage: ImageStorage = ImageStorage(bucket = "song-artwork"),
    private val audioStorage: AudioStorage = AudioStorage()
) : ViewModel() {
    /**
     * Both ids are set only in start and stay null until then. Methods that need them return early
     * while they are null.
     */
    private var artistId: String? = null
    private var userId: String? = null

    /**
     * Holds the album list, save counts, drafts, flags and messages together. Every change goes
     * through update, which copies the current value.
     */
    private val _uiState = MutableStateFlow(AlbumEditorUiState())
    val uiState: StateFlow<AlbumEditorUiState> = _uiState.asStateFlow()

    fun start(userId: String, artistId: String) {
        // A repeat call for the same artist returns before anything changes, so it neither updates
        // userId nor reloads.
        if (this.artistId == artistId) return
        this.userId = userId
        this.artistId = artistId
        refresh()
    }

    fun refresh() {
        val currentArtistId = artistId ?: return
        viewModelScope.launch {
            albumRepository.byArtist(currentArtistId)
                .onSuccess { albums ->
                    _uiState.update { it.copy(albums = albums) }
                    // Save counts are fetched in their own coroutine, and only after the album
                    // list loads. A failure there leaves the old counts in place.
                    loadSaveCounts(albums.map { it.id })
                }
                .onFailure { error ->
                    _uiState.update { it.copy(errorMessage = ErrorMessages.friendly(error, "Could not load albums.")) }
                }
        }
    }

    fun editById(albumId: String, onReady: (Boolean) -> Unit) {
        val currentArtistId = artistId
        if (currentArtistId == null) {
            onReady(false)
            return
        }
        viewModelScope.launch {
            // Reloads the list so the album is looked up in fresh data. If loading fails, the list
            // is left unchanged, onReady gets false, and no error message is set.
            val albums = albumRepository.byArtist(currentArtistId).getOrNull()
            if (albums != null) _uiState.update { it.copy(albums = albums) }
            // onReady(true) only when the artist's albums contain an album with this id.
            val album = albums?.firstOrNull { it.id == albumId }
            if (album != null) startEditing(album)
            onReady(album != null)
        }
    }

    private fun loadSaveCounts(albumIds: List<String>) {
        if (albumIds.isEmpty()) return
        viewModelScope.launch {
            savedAlbumRepository.saveCounts(albumIds).onSuccess { counts ->
                _uiState.update { it.copy(saveCounts = counts) }
            }
        }
    }

    /**
     * Clears editing and all drafts for a new album, but keeps albums and saveCounts.
     */
    fun startNew() {
        _uiState.update {
            it.copy(
                editing = null,
                titleDraft = "",
                descriptionDraft = "",
                genreDraft = null,
                pendingCoverPath = null,
                errorMessage = null,
                savedMessage = null
            )
        }
    }

    /**
     * The pending cover is cleared, so the editor shows the album's stored cover until a new one
     * is uploaded.
     */
    fun startEditing(album: Album) {
        _uiState.update {
            it.copy(
                editing = album,
                titleDraft = album.title,
                descriptionDraft = album.description.orEmpty(),
                genreDraft = album.genre,
                pendingCoverPath = null,
                errorMessage = null,
                savedMessage = null
            )
        }
    }

    fun discard() {
        // Read before the update clears it, so the uploaded but unsaved file can still be deleted
        // afterwards.
        val uncommittedCover = _uiState.value.pendingCoverPath
        _uiState.update {
            // Drafts go back to the album being edited. With no album being edited, they go blank
            // and the genre becomes null.
            val source = it.editing
            it.copy(
                titleDraft = source?.title.orEmpty(),
                descriptionDraft = source?.description.orEmpty(),
                genreDraft = source?.genre,
                pendingCoverPath = null,
                errorMessage = null,
                savedMessage = null
            )
        }
        uncommittedCover?.let { path ->
            viewModelScope.launch { coverStorage.deleteImage(path) }
        }
    }

    /**
     * Every draft edit clears the error and saved messages, so stale feedback does not outlast the
     * change.
     */
    fun onTitleChange(value: String) = _uiState.update { it.copy(titleDraft = value, errorMessage = null, savedMessage = null) }

    fun onDescriptionChange(value: String) = _uiState.update { it.copy(descriptionDraft = value, errorMessage = null, savedMessage = null) }

    fun onGenreChange(value: String) = _uiState.update { it.copy(genreDraft = value, errorMessage = null, savedMessage = null) }

    fun onCoverCropped(bytes: ByteArray) {
        val activeUserId = userId ?: return
        // An upload is refused while the state reports busy, so a second crop cannot start during
        // a save or another upload.
        if (_uiState.value.isBusy) return
        _uiState.update { it.copy(isUploadingCover = true, errorMessage = null) }
        viewModelScope.launch {
            // Only the previous pending upload is deleted once the new one succeeds. The album's
            // stored cover is left alone until save replaces it.
            val replacedCover = _uiState.value.pendingCoverPath
            coverStorage.uploadImage(activeUserId, bytes, "image/jpeg")
                .onSuccess { path ->
                    replacedCover?.let { coverStorage.deleteImage(it) }
                    _uiState.update {
                        it.copy(
                            isUploadingCover = false,
                            pendingCoverPath = path,
                            savedMessage = "Cover ready. Save to apply it."
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isUploadingCover = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not update that album.") ?: "Cover upload failed."
                        )
                    }
                }
        }
    }

    fun save() {
        val activeArtistId = artistId ?: return
        val state = _uiState.value
        if (state.isBusy) return
        val title = state.titleDraft.trim()
        if (title.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "Album title is required.") }
            return
        }
        // Blank input is stored as null. A description of "  " and a genre of "" both become null.
        val description = state.descriptionDraft.trim().takeIf { it.isNotBlank() }
        val genre = state.genreDraft.takeIf { !it.isNullOrBlank() }
        // Save stops here unless the state can provide a cover path.
        val coverPath = state.coverPath
        if (coverPath == null) {
            _uiState.update { it.copy(errorMessage = "This release needs cover art.") }
            return
        }
        val editing = state.editing
        // Captured before the launch so the cover being replaced is known after the write. For
        // example, if the album had a.jpg and b.jpg is pending, saving b.jpg deletes a.jpg.
        val replacedCover = editing?.coverPath
        _uiState.update { it.copy(isSaving = true, errorMessage = null, savedMessage = null) }
        viewModelScope.launch {
            // A null editing creates a new album for the artist. Otherwise the existing id is
            // updated.
            val result = if (editing == null) {
                albumRepository.create(activeArtistId, title, description, coverPath, genre = genre)
            } else {
                albumRepository.update(editing.id, title, description, coverPath, genre)
            }
            result.onSuccess { saved ->
                if (replacedCover != null && replacedCover != saved.coverPath) {
                    coverStorage.deleteImage(replacedCover)
                }
                // The saved album moves to the front of the list, and any older entry with the
                // same id is dropped.
                _uiState.update { current ->
                    current.copy(
                        editing = saved,
                        albums = listOf(saved) + current.albums.filterNot { it.id == saved.id },
                        pendingCoverPath = null,
                        isSaving = false,
                        savedMessage = "Album saved."
                    )
                }
                BlockNotices.show("${releaseKindLabel(saved.releaseKind)} saved")
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not update that album.") ?: "Could not save the album."
                    )
                }
                BlockNotices.show("Couldn't save. Try again.", isProblem = true)
            }
        }
    }

    /** Deletes the album, its cover and the audio/art files of its tracks that no longer exist. */
    fun delete(album: Album, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // Tracks are collected before the album is deleted, because the deletion may remove
            // them. If this listing fails, the list is empty, no track files are touched, and the
            // message reads "Album removed.".
            val tracks = songRepository.listByArtist(album.artistId)
                .getOrElse { emptyList() }
                .filter { it.albumId == album.id }
            albumRepository.delete(album.id)
                .onSuccess {
                    // The album cover is deleted only after the database delete succeeds. A failed
                    // delete leaves every file in place.
                    album.coverPath?.let { coverStorage.deleteImage(it) }
                    // Skip files of tracks still listed for the artist; if the
                    // listing fails, treat every track as surviving.
                    val survivors = songRepository.listByArtist(album.artistId)
                        .getOrNull()
                        ?.map { it.id }
                        ?.toSet()
                        ?: tracks.map { it.id }.toSet()
                    for (track in tracks) {
                        // Only tracks gone from the second listing lose their audio. Their artwork
                        // is deleted unless it is the album cover, which was already removed
                        // above.
                        if (track.id !in survivors) {
                            audioStorage.deleteAudio(track.audioPath)
                            track.artworkPath
                                ?.takeIf { it != album.coverPath }
                                ?.let { coverStorage.deleteImage(it) }
                        }
                    }
                    // Counts every track found before the delete, survivors included. Three tracks
                    // give "Album and its 3 tracks removed.".
                    val message = when (tracks.size) {
                        0 -> "Album removed."
                        1 -> "Album and its track removed."
                        else -> "Album and its ${tracks.size} tracks removed."
                    }
                    _uiState.update { current ->
                        current.copy(
                            albums = current.albums.filterNot { it.id == album.id },
                            editing = current.editing?.takeIf { it.id != album.id },
                            savedMessage = message
                        )
                    }
                    // onDone runs only on success.
                    onDone()
                }
                .onFailure { error ->
                    _uiState.update { it.copy(errorMessage = ErrorMessages.friendly(error, "Could not update that album.")) }
                }
        }
    }

    /** Moves the song into the given album; a null album id takes it out of any album. */
    fun setSongAlbum(song: Song, albumId: String?, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // Every other field is passed back unchanged, so only the album id differs.
            songRepository.update(song.id, song.title, song.description, song.artworkPath, albumId, song.trackNumber)
                .onSuccess { onDone() }
                .onFailure { error -> _uiState.update { it.copy(errorMessage = ErrorMessages.friendly(error, "Could not update that album.")) } }
        }
    }

    /** Attaches several already-published songs to an album in one action. */
    fun addReleasedSongs(albumId: String, songs: List<Song>, onDone: () -> Unit = {}) {
        // An empty list returns without calling onDone.
        if (songs.isEmpty()) return
        viewModelScope.launch {
            // One song at a time, stopping at the first failure.
            var added = 0
            // Songs are attached one at a time, and earlier attachments stay if a later one fails.
            // For example, with five songs where the third fails, two are added, the notice reads
            // "2 songs added to the record", and the error names the third song.
            for (song in songs) {
                val result = songRepository.attachReleasedSong(song.id, albumId)
                if (result.isFailure) {
                    _uiState.update {
                        // If the failure carries no exception, a plain IllegalStateException is
                        // passed so a message is still produced.
                        it.copy(errorMessage = ErrorMessages.friendly(
                            result.exceptionOrNull() ?: IllegalStateException(),
                            "Could not add \"${song.title}\"."
                        ))
                    }
                    break
                }
                added += 1
            }
            if (added > 0) {
                BlockNotices.show(
                    if (added == 1) "Added to the record" else "$added songs added to the record"
                )
            }
            // Called whether or not every song was added.
            onDone()
        }
    }

    /** Writes a complete new track order (ids top-to-bottom). */
    fun reorderTracks(albumId: String, songIds: List<String>, onDone: () -> Unit = {}) {
        // An empty order returns without calling onDone.
        if (songIds.isEmpty()) return
        viewModelScope.launch {
            // The whole list is sent at once, so it must hold every track id in the new order, top
            // to bottom.
            albumRepository.setTrackOrder(albumId, songIds)
                .onSuccess { onDone() }
                .onFailure { error -> _uiState.update { it.copy(errorMessage = ErrorMessages.friendly(error, "Could not save the track order.")) } }
        }
    }

    /**
     * Builds the display address of a stored cover through the cover storage.
     */
    fun coverUrl(path: String): String = coverStorage.publicUrl(path)
}
