/*
 * Keeps one song's edit form in a single StateFlow and turns each UI event into a copied state.
 * start seeds the drafts from the song, then loads featured artists and tags in two coroutines;
 * each result is dropped if another song was started in the meantime. The change handlers only
 * rewrite drafts and clear messages, while onArtworkCropped uploads at once and holds the new path
 * as pending. save writes the core fields first, then tags, then features when they changed, then
 * reclaims the replaced cover, and reports partial failures with the sheet left open.
 */
package com.torrador.app.song

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.album.Album
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.ImageStorage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Edits a song's metadata — title/description, artwork, album, genre, tags and
 * the featured-artist credits. Edits save directly to the song (title is
 * required); a cropped cover uploads right away and applies on Save.
 */
class EditSongViewModel(
    private val repository: SongRepository = SongRepository(),
    private val tagRepository: TagRepository = TagRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
) : ViewModel() {
    private val _uiState = MutableStateFlow(EditSongUiState())
    val uiState: StateFlow<EditSongUiState> = _uiState.asStateFlow()

    /**
     * Set only by start. onArtworkCropped returns early while this is null, so no cover can upload
     * before start.
     */
    private var userId: String? = null

    fun start(userId: String, song: Song, albums: List<Album>) {
        this.userId = userId
        _uiState.value = EditSongUiState(
            song = song,
            titleDraft = song.title,
            descriptionDraft = song.description.orEmpty(),
            trackNumberDraft = song.trackNumber?.toString().orEmpty(),
            genreDraft = song.genre,
            isExplicitDraft = song.isExplicit,
            isAiDraft = song.isAi,
            albumId = song.albumId,
            albums = albums,
        )
        // The song-id check stops a late response for an earlier started song from overwriting the
        // current one. onFeatureToggle ignores every toggle until this sets featuresLoaded.
        viewModelScope.launch {
            repository.featuresFor(song.id).onSuccess { features ->
                val artists = features.mapNotNull { it.artist }
                _uiState.update {
                    if (it.song?.id != song.id) it
                    else it.copy(
                        featureDrafts = artists,
                        originalFeatureIds = artists.map { a -> a.id },
                        featureStatus = features.associate { r -> r.artistId to r.status },
                        featuresLoaded = true,
                        featuresFailed = false,
                    )
                }
            }.onFailure {
                _uiState.update { s ->
                    if (s.song?.id != song.id) s else s.copy(featuresFailed = true)
                }
            }
        }
        // On failure nothing changes and no flag is set, so the tag drafts keep their initial
        // values.
        viewModelScope.launch {
            tagRepository.forSong(song.id).onSuccess { rows ->
                val tags = TagRepository.normalise(rows)
                _uiState.update {
                    if (it.song?.id != song.id) it
                    else it.copy(tagsDraft = tags, originalTags = tags)
                }
            }
        }
    }

    fun onFeatureToggle(artist: ArtistSummary) {
        _uiState.update {
            if (!it.featuresLoaded) return@update it
            // Drafts are [A, B]. Toggling B gives [A], and toggling C gives [A, B, C].
            val next = if (it.featureDrafts.any { a -> a.id == artist.id }) {
                it.featureDrafts.filter { a -> a.id != artist.id }
            } else {
                it.featureDrafts + artist
            }
            it.copy(featureDrafts = next, savedMessage = null)
        }
    }

    fun onFeatureRemove(artistId: String) {
        _uiState.update {
            // Unlike onFeatureToggle, this runs even before the features have loaded.
            it.copy(featureDrafts = it.featureDrafts.filter { a -> a.id != artistId }, savedMessage = null)
        }
    }

    fun onTagsChange(tags: List<String>) {
        _uiState.update { it.copy(tagsDraft = TagRepository.normalise(tags), savedMessage = null) }
    }

    /**
     * A failed lookup gives an empty suggestion list instead of surfacing an error.
     */
    suspend fun suggestTags(prefix: String): List<TagSuggestion> =
        tagRepository.suggest(prefix).getOrDefault(emptyList())

    fun onExplicitChange(value: Boolean) {
        _uiState.update { it.copy(isExplicitDraft = value, savedMessage = null) }
    }

    fun onAiChange(value: Boolean) {
        _uiState.update { it.copy(isAiDraft = value, savedMessage = null) }
    }

    fun onGenreSelected(genre: String) {
        _uiState.update { it.copy(genreDraft = genre, savedMessage = null) }
    }

    fun onTitleChange(value: String) {
        _uiState.update { it.copy(titleDraft = value, errorMessage = null, savedMessage = null) }
    }

    fun onDescriptionChange(value: String) {
        _uiState.update { it.copy(descriptionDraft = value, errorMessage = null, savedMessage = null) }
    }

    /** Digits only, max three places (e.g. "007"). */
    fun onTrackNumberChange(value: String) {
        _uiState.update {
            // "1a2 34" filters to "1234" and take(3) makes it "123". Unlike the other handlers,
            // this one leaves savedMessage untouched.
            it.copy(trackNumberDraft = value.filter(Char::isDigit).take(3), errorMessage = null)
        }
    }

    fun onAlbumSelected(albumId: String?) {
        _uiState.update { it.copy(albumId = albumId, savedMessage = null) }
    }

    /** Upload a freshly cropped cover; it applies on Save, discarded if closed. */
    fun onArtworkCropped(bytes: ByteArray) {
        val uid = userId ?: return
        // The busy guard keeps an upload from starting while another upload or a save is in
        // flight.
        if (_uiState.value.isBusy) return
        _uiState.update { it.copy(isUploadingArtwork = true, errorMessage = null) }
        viewModelScope.launch {
            // Captured before the upload. On success the previous pending cover is deleted, so
            // only the newest crop survives. On failure the earlier pending path is kept.
            val stale = _uiState.value.pendingArtworkPath
            artworkStorage.uploadImage(uid, bytes, "image/jpeg")
                .onSuccess { path ->
                    // Don't leak the cover already uploaded this session.
                    stale?.let { artworkStorage.deleteImage(it) }
                    _uiState.update {
                        it.copy(
                            pendingArtworkPath = path,
                            isUploadingArtwork = false,
                            savedMessage = "New cover ready. Save to apply it.",
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isUploadingArtwork = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not upload that cover."),
                        )
                    }
                }
        }
    }

    fun save() {
        val state = _uiState.value
        val current = state.song ?: return
        // A second tap while busy is ignored, so the update can't run twice at once.
        if (state.isBusy) return

        val title = state.titleDraft.trim()
        // A whitespace-only title such as "  " trims to empty and stops here with no network call.
        if (title.isEmpty()) {
            _uiState.update { it.copy(errorMessage = "Title is required.") }
            return
        }

        // Taken before the update, so it can be compared with the returned song's artworkPath to
        // find a cover that was replaced.
        val previousArtwork = current.artworkPath
        _uiState.update { it.copy(isSaving = true, errorMessage = null, savedMessage = null) }

        viewModelScope.launch {
            // A blank description is sent as null. trackNumberDraft "" becomes null and "007"
            // becomes 7. Every draft comes from the state snapshot taken when Save was tapped.
            repository.update(
                songId = current.id,
                title = title,
                description = state.descriptionDraft.trim().ifBlank { null },
                artworkPath = state.artworkPath,
                albumId = state.albumId,
                trackNumber = state.trackNumberDraft.toIntOrNull(),
                genre = state.genreDraft,
                isExplicit = state.isExplicitDraft,
                isAi = state.isAiDraft,
            )
                .onSuccess { updated ->
                    // Persist hashtags with the save. The core fields already
                    // saved, so a failure keeps the tag draft as-is for a retry
                    // rather than reporting the whole save as failed.
                    val tagsFailed = tagRepository.setForSong(updated.id, state.tagsDraft).isFailure
                    // Full-set replace of the featured artists. A failure here
                    // must not be reported as a clean save. Track it; the song
                    // itself saved.
                    val featuresFailed = if (state.featuresChanged) {
                        // The whole draft id list is sent as the new set, so artists left out of
                        // it are removed.
                        repository.setFeatures(updated.id, state.featureDrafts.map { it.id })
                            .isFailure
                    } else false
                    // The old cover is now unreferenced — reclaim it unless
                    // another song still shares that path.
                    if (previousArtwork != null && previousArtwork != updated.artworkPath) {
                        // The old file is deleted only when no other song references the same
                        // path. Otherwise a shared cover would break.
                        val stillUsed =
                            repository.artworkUsedElsewhere(previousArtwork, updated.id)
                        if (!stillUsed) {
                            artworkStorage.deleteImage(previousArtwork)
                        }
                    }
                    _uiState.update {
                        // If both steps failed, only the featured-artists message is shown.
                        // pendingArtworkPath is cleared because the update already committed that
                        // path, so a later discard won't delete the saved cover.
                        if (featuresFailed || tagsFailed) {
                            // Saved the core fields, but the features or tags didn't land —
                            // keep the sheet open with state matching reality so a
                            // Save retry can actually finish the update. Tags that
                            // persisted above go into the baseline too.
                            it.copy(
                                isSaving = false,
                                song = updated,
                                titleDraft = updated.title,
                                originalTags = if (tagsFailed) it.originalTags else state.tagsDraft,
                                pendingArtworkPath = null,
                                errorMessage = if (featuresFailed)
                                    "Saved, but the featured artists couldn't be updated. Try Save again."
                                else "Saved, but the tags couldn't be updated. Try Save again.",
                            )
                        } else {
                            // isDone = true is the completion signal. consumeDone() clears it.
                            it.copy(
                                isSaving = false,
                                isDone = true,
                                song = updated,
                                pendingArtworkPath = null, // committed — don't discard it
                                savedMessage = "Changes saved.",
                            )
                        }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A core failure skips tags, features and cleanup. Drafts and any pending
                        // cover stay as they are, so a retry or discard still works.
                        it.copy(
                            isSaving = false,
                            errorMessage = ErrorMessages.friendly(error, "Could not save those changes."),
                        )
                    }
                }
        }
    }

    /**
     * The UI calls this after acting on isDone, so the completion signal is handled once.
     */
    fun consumeDone() {
        _uiState.update { it.copy(isDone = false) }
    }

    /** Delete a cropped-but-unsaved cover when the sheet cancels/dismisses. */
    fun discard() {
        // The pending path is cleared before the delete is launched, so a saved or retried state
        // never points at the deleted file.
        val path = _uiState.value.pendingArtworkPath ?: return
        _uiState.update { it.copy(pendingArtworkPath = null, savedMessage = null) }
        viewModelScope.launch { artworkStorage.deleteImage(path) }
    }

    /**
     * Builds the displayable address for a stored path through the same storage that holds the
     * uploads.
     */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)
}
