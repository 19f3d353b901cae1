/*
 * Keeps one MySongsUiState flow that drives the artist's song list and the single-song upload
 * form, and changes it only through copy-based `update` calls. `start` must run first: until it
 * sets the artist and user ids, refresh, saveDraft and publish do nothing, and uploads are
 * refused. Picked audio and cropped covers are uploaded to storage right away, and only their
 * paths are kept in state. Publish then checks those paths and the form fields before it calls the
 * repository. Drafts store the same fields as a JSON payload, so resumeDraft and saveDraft
 * round-trip the form, and a successful publish deletes the draft and resets the form.
 */
package com.torrador.app.song

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.AudioStorage
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.listen.AlsoOnRepository
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.upload.DraftRepository
import com.torrador.app.upload.SingleDraftPayload
import com.torrador.app.upload.UploadDraft
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * Owns the artist's song catalogue plus the single-song upload/publish and
 * draft flow.
 *
 * [start] is idempotent on the artistId and errors are mapped through
 * [ErrorMessages.friendly] before reaching the UI.
 */
class MySongsViewModel(
    private val repository: SongRepository = SongRepository(),
    private val tagRepository: TagRepository = TagRepository(),
    private val draftRepository: DraftRepository = DraftRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val alsoOnRepository: AlsoOnRepository = AlsoOnRepository(),
    private val audioStorage: AudioStorage = AudioStorage(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
) : ViewModel() {

    /**
     * The single source of truth for the screen. Each change goes through `update`, which applies
     * a copy atomically, so concurrent coroutines don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(MySongsUiState())
    val uiState: StateFlow<MySongsUiState> = _uiState.asStateFlow()

    /**
     * Stays null until `start` runs. refresh, saveDraft and publish return without any message
     * while it is null.
     */
    private var artistId: String? = null
    /**
     * Needed by both upload paths as the storage owner. onAudioPicked shows a message when it is
     * missing, but onArtworkCropped returns silently.
     */
    private var userId: String? = null

    /** Point the ViewModel at the signed-in creator. Idempotent per artistId. */
    fun start(userId: String, artistId: String) {
        // The early return also skips the userId assignment, so calling again with the same
        // artistId and a different userId keeps the earlier userId.
        if (this.artistId == artistId) return
        this.userId = userId
        this.artistId = artistId
        refresh()
    }

    fun refresh() {
        val id = artistId ?: return
        // Set before the launch so the UI shows loading right away. The existing songs stay
        // visible until a success replaces them.
        _uiState.update { it.copy(isLoading = true, listErrorMessage = null) }
        viewModelScope.launch {
            repository.listByArtist(id)
                .onSuccess { songs ->
                    _uiState.update { it.copy(songs = songs, isLoading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the previous song list is kept and only the error text is
                        // shown.
                        it.copy(
                            isLoading = false,
                            listErrorMessage = ErrorMessages.friendly(error, "Could not load your songs."),
                        )
                    }
                }
        }
    }

    /**
     * Each text edit clears formErrorMessage, so a stale validation error goes away as soon as the
     * user changes the field.
     */
    fun onTitleChange(value: String) {
        _uiState.update { it.copy(titleDraft = value, formErrorMessage = null) }
    }

    fun onGenreSelected(genre: String) {
        _uiState.update { it.copy(genreDraft = genre, formErrorMessage = null) }
    }

    /** Add [artist] to the featured artists, or remove it if already there. */
    fun onFeatureToggle(artist: ArtistSummary) {
        // Membership is checked by id, not by object equality. With [A, B], toggling B gives [A];
        // toggling C then gives [A, C], appended at the end.
        _uiState.update { state ->
            val on = state.featureDrafts.any { it.id == artist.id }
            state.copy(
                featureDrafts = if (on) state.featureDrafts.filterNot { it.id == artist.id }
                else state.featureDrafts + artist,
            )
        }
    }

    /** Remove a single chip from the picker by id. */
    fun onFeatureRemove(artistId: String) {
        // Drops every entry with that id and does nothing if the id is absent. The parameter hides
        // the artistId field inside this method.
        _uiState.update {
            it.copy(featureDrafts = it.featureDrafts.filterNot { artist -> artist.id == artistId })
        }
    }

    /**
     * Unlike the text edits, these toggles leave formErrorMessage as it is.
     */
    fun onExplicitChange(value: Boolean) = _uiState.update { it.copy(isExplicitDraft = value) }
    fun onAiChange(value: Boolean) = _uiState.update { it.copy(isAiDraft = value) }

    /** Scheduled drop: set a future publish time, or null to go live now. */
    fun onReleaseAtChange(value: String?) =
        _uiState.update { it.copy(releaseAtDraft = value, formErrorMessage = null) }

    /** The "also available on" links to store on the song at publish. */
    fun onAlsoOnChange(links: Map<String, String>) =
        _uiState.update { it.copy(alsoOnDraft = links) }

    /**
     * True only when the string parses as an ISO-8601 instant that is more than five minutes after
     * now. At 12:00:00Z, "12:04:00Z" gives false and "12:06:00Z" gives true. An unparseable string
     * gives false instead of throwing.
     */
    private fun isAhead(iso: String): Boolean = runCatching { Instant.parse(iso) }
        .getOrNull()?.isAfter(Instant.now().plusSeconds(5 * 60)) == true

    /**
     * Resume a saved draft: load its fields, including the already uploaded
     * audio and cover paths.
     */
    fun resumeDraft(draft: UploadDraft) {
        // A payload that doesn't match SingleDraftPayload becomes null here, so a bad draft shows
        // a message instead of crashing.
        val p = runCatching {
            DraftRepository.json.decodeFromJsonElement(
                SingleDraftPayload.serializer(), draft.payload,
            )
        }.getOrNull()
        // On a decode failure only the error is set, and the current form is left unchanged.
        if (p == null) {
            _uiState.update { it.copy(formErrorMessage = "That draft could not be opened.") }
            return
        }
        // Tags are cleared, not restored from the payload. A saved release time that is already
        // past or within five minutes is dropped, so the resumed form goes live now unless a new
        // time is picked.
        _uiState.update {
            it.copy(
                titleDraft = p.title,
                genreDraft = p.genre,
                tagDrafts = emptyList(),
                featureDrafts = emptyList(), // resolved to artists below
                isExplicitDraft = p.isExplicit,
                isAiDraft = p.isAi,
                // Restore the picked tracks so Publish needs no re-pick.
                audioFileName = p.audioFileName,
                pendingAudioPath = p.audioPath,
                pendingArtworkPath = p.artworkPath,
                durationMs = p.durationMs,
                formErrorMessage = null,
                formMessage = null,
                // Adopt the draft so re-saving updates it instead of cloning it.
                draftId = draft.id,
                isSaving = false,
                draftSaved = false,
                publishedReleaseAt = null,
                releaseAtDraft = p.releaseAt?.takeIf { isAhead(it) },
                alsoOnDraft = ListenPlatforms.tidy(p.alsoOn) ?: emptyMap(),
            )
        }
        // Features are resolved after the form is filled. A failed lookup is ignored and leaves
        // featureDrafts empty, while a success replaces the whole list.
        if (p.featureArtistIds.isNotEmpty()) {
            viewModelScope.launch {
                feedRepository.artistsByIds(p.featureArtistIds).onSuccess { resolved ->
                    _uiState.update { it.copy(featureDrafts = resolved) }
                }
            }
        }
    }

    /** Persist the form as a draft. Uses the current upload state (artist required). */
    fun saveDraft() {
        // Without a started artist there is nowhere to save, so the call is a no-op.
        val id = artistId ?: return
        // A snapshot taken before the launch, so edits made during the save are not in this
        // payload.
        val state = _uiState.value
        // The canSaveDraft rule lives in the state. When it is false the call returns without a
        // message.
        if (!state.canSaveDraft) return
        _uiState.update { it.copy(isSavingDraft = true, formErrorMessage = null) }
        viewModelScope.launch {
            // The cast depends on the serializer producing a JSON object for this data class.
            val payload = DraftRepository.json.encodeToJsonElement(
                SingleDraftPayload.serializer(),
                SingleDraftPayload(
                    title = state.titleDraft,
                    genre = state.genreDraft,
                    isExplicit = state.isExplicitDraft,
                    isAi = state.isAiDraft,
                    audioPath = state.pendingAudioPath,
                    audioFileName = state.audioFileName,
                    artworkPath = state.pendingArtworkPath,
                    durationMs = state.durationMs,
                    featureArtistIds = state.featureDrafts.map { f -> f.id },
                    releaseAt = state.releaseAtDraft,
                    // No links are stored as null rather than an empty map.
                    alsoOn = state.alsoOnDraft.ifEmpty { null },
                ),
            ) as JsonObject
            // A null draftId creates a new draft. trackCount is 1 only when an audio path is
            // already stored.
            draftRepository.save(
                draftId = state.draftId,
                artistId = id,
                kind = "single",
                title = state.titleDraft,
                trackCount = if (state.pendingAudioPath != null) 1 else 0,
                coverPath = state.pendingArtworkPath,
                payload = payload,
            ).onSuccess { saved ->
                _uiState.update {
                    // Storing saved.id makes the next save of this form update the same draft.
                    it.copy(isSavingDraft = false, draftSaved = true, draftId = saved.id)
                }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(
                        isSavingDraft = false,
                        formErrorMessage = ErrorMessages.friendly(error, "Could not save that draft."),
                    )
                }
            }
        }
    }

    /**
     * Start a brand-new upload, clearing any resumed-draft identity and form
     * state.
     */
    fun startNewUpload() {
        // Resets the form and the publish result fields. It does not touch songs, the
        // upload-in-progress flags or isSavingDraft, so an upload still running can later fill its
        // path into the new form.
        _uiState.update {
            it.copy(
                titleDraft = "",
                genreDraft = null,
                tagDrafts = emptyList(),
                featureDrafts = emptyList(),
                isExplicitDraft = false,
                isAiDraft = false,
                audioFileName = null,
                pendingAudioPath = null,
                pendingArtworkPath = null,
                durationMs = null,
                formErrorMessage = null,
                formMessage = null,
                draftId = null,
                isSaving = false,
                draftSaved = false,
                justPublished = false,
                publishedAwaitingCollab = false,
                publishedReleaseAt = null,
                releaseAtDraft = null,
                alsoOnDraft = emptyMap(),
            )
        }
    }

    /** Edit tags: replace the whole draft set (normalised, deduped). */
    fun onTagsChange(tags: List<String>) {
        // The whole list is replaced, so removing a chip means passing the list without it.
        _uiState.update { it.copy(tagDrafts = TagRepository.normalise(tags), formErrorMessage = null) }
    }

    /** Power autocomplete for the tag editor. Returns matches, or an empty list on failure. */
    suspend fun suggestTags(prefix: String): List<TagSuggestion> =
        tagRepository.suggest(prefix).getOrDefault(emptyList())

    /**
     * Audio picked by the file picker: read its filename + duration, upload the
     * file to storage and record it on the form.
     */
    fun onAudioPicked(uri: Uri, context: Context) {
        // Debug trace of the ids and busy flag at pick time.
        Log.d("Torrador", "onAudioPicked uri=$uri userId=$userId artistId=$artistId busy=${_uiState.value.isBusy}")
        val uploaderId = userId
        // The upload is stored under the user id, so it can't proceed before start has supplied
        // one.
        if (uploaderId == null) {
            _uiState.update {
                it.copy(formErrorMessage = "Your artist profile is still loading. Try again in a moment.")
            }
            return
        }
        // isBusy comes from the state. A pick made while busy is dropped without a message.
        if (_uiState.value.isBusy) {
            Log.d("Torrador", "onAudioPicked ignored: another upload is in progress")
            return
        }

        // The flag is set before the coroutine starts and is cleared again by either the success
        // update or fail.
        _uiState.update {
            it.copy(isUploadingAudio = true, formErrorMessage = null, formMessage = null)
        }
        viewModelScope.launch {
            // The content resolver query runs on the IO dispatcher to keep it off the main thread.
            val fileName = withContext(Dispatchers.IO) { displayNameOf(uri, context) }
            // A file with no readable display name is rejected before anything is uploaded.
            if (fileName == null) {
                fail("Could not read that audio file.", audio = true)
                return@launch
            }
            // A null duration doesn't stop the upload. The song is just recorded without a length.
            val durationMs = withContext(Dispatchers.IO) { durationMsOf(uri, context) }
            // An IllegalArgumentException from this call shows its own message. Any other error
            // goes through ErrorMessages.friendly.
            audioStorage.uploadAudio(uploaderId, uri, context.contentResolver)
                .onSuccess { path ->
                    _uiState.update {
                        // The path, name and duration are written together and only on success, so
                        // the form never holds a name without an uploaded file.
                        it.copy(
                            isUploadingAudio = false,
                            pendingAudioPath = path,
                            audioFileName = fileName,
                            durationMs = durationMs,
                            formMessage = "Audio added.",
                        )
                    }
                }
                .onFailure { error ->
                    Log.e("Torrador", "audio upload failed", error)
                    // AudioStorage's own refusals (format, size) are shown as they are.
                    fail((error as? IllegalArgumentException)?.message ?: ErrorMessages.friendly(error, "Upload failed."), audio = true)
                }
        }
    }

    /** Cropped cover image ready to upload (JPEG bytes). */
    fun onArtworkCropped(bytes: ByteArray) {
        // Unlike audio, a missing user id or a busy state drops the crop silently.
        val uploaderId = userId ?: return
        if (_uiState.value.isBusy) return
        _uiState.update {
            it.copy(isUploadingArtwork = true, formErrorMessage = null, formMessage = null)
        }
        viewModelScope.launch {
            // Remember the cover we're replacing so it can be cleaned up after a
            // successful swap (avoids leaking an orphan file per re-crop).
            val previous = _uiState.value.pendingArtworkPath
            // The previous cover is deleted only after the new one uploads, so a failed re-crop
            // keeps the old cover in place.
            artworkStorage.uploadImage(uploaderId, bytes, "image/jpeg")
                .onSuccess { path ->
                    if (previous != null) artworkStorage.deleteImage(previous)
                    _uiState.update {
                        it.copy(
                            isUploadingArtwork = false,
                            pendingArtworkPath = path,
                            formMessage = "Cover added.",
                        )
                    }
                }
                .onFailure { error ->
                    Log.e("Torrador", "artwork upload failed", error)
                    // audio = false clears only the artwork flag, so an audio upload still running
                    // stays marked.
                    fail(ErrorMessages.friendly(error, "Cover upload failed."), audio = false)
                }
        }
    }

    /**
     * Commit the song row. Re-checked against busy + required fields to prevent
     * double-taps and empty commits.
     */
    fun publish() {
        // The checks run in order and the first one that fails sets its message. A busy state
        // returns silently, and no request is sent until all of them pass.
        val id = artistId ?: return
        val state = _uiState.value
        val pendingAudioPath = state.pendingAudioPath
        if (state.isBusy) return
        if (pendingAudioPath == null) {
            _uiState.update { it.copy(formErrorMessage = "Choose an audio file first.") }
            return
        }
        // The trimmed title is both checked and sent, so "  My Song " is published as "My Song"
        // and a title of only spaces is rejected.
        val title = state.titleDraft.trim()
        if (title.isEmpty()) {
            _uiState.update { it.copy(formErrorMessage = "Title is required.") }
            return
        }
        val genre = state.genreDraft
        if (genre == null) {
            _uiState.update { it.copy(formErrorMessage = "Choose a genre so listeners can find it.") }
            return
        }
        val scheduledAt = state.releaseAtDraft
        // The schedule is checked again at tap time, because a time picked earlier may have passed
        // or come within five minutes since.
        if (scheduledAt != null && !isAhead(scheduledAt)) {
            _uiState.update { it.copy(formErrorMessage = "Pick a release time in the future.") }
            return
        }
        // isSaving makes the form busy for later calls while the request is in flight.
        _uiState.update { it.copy(isSaving = true, formErrorMessage = null, formMessage = null) }
        viewModelScope.launch {
            // Built from the snapshot taken at tap time, not from live state.
            repository.addSong(
                artistId = id,
                title = title,
                audioPath = pendingAudioPath,
                artworkPath = state.pendingArtworkPath,
                genre = genre,
                durationMs = state.durationMs,
                isExplicit = state.isExplicitDraft,
                isAi = state.isAiDraft,
                featureArtistIds = state.featureDrafts.map { it.id },
                releaseAt = scheduledAt,
                alsoOn = state.alsoOnDraft.ifEmpty { null },
            ).onSuccess { song ->
                // Persist tags, then reflect the published row immediately.
                val chosen = state.tagDrafts
                // Tag saving runs only after the song exists. A failure there is only logged and
                // does not undo the publish.
                if (chosen.isNotEmpty()) {
                    tagRepository.setForSong(song.id, chosen).onFailure {
                        Log.e("Torrador", "tag save failed", it)
                    }
                }
                // The draft has been published, so it is removed.
                state.draftId?.let { draftRepository.delete(it) }
                // The new song is added at the top of the list without a refetch. The form fields
                // and draftId are reset, and justPublished carries the result to the UI.
                _uiState.update {
                    it.copy(
                        songs = listOf(song) + it.songs,
                        isSaving = false,
                        justPublished = true,
                        publishedAwaitingCollab = song.awaitingCollab,
                        publishedReleaseAt = scheduledAt,
                        // Clear the draft so the flow returns to "Add another".
                        titleDraft = "",
                        audioFileName = null,
                        pendingAudioPath = null,
                        pendingArtworkPath = null,
                        durationMs = null,
                        genreDraft = null,
                        tagDrafts = emptyList(),
                        featureDrafts = emptyList(),
                        isExplicitDraft = false,
                        isAiDraft = false,
                        releaseAtDraft = null,
                        alsoOnDraft = emptyMap(),
                        draftId = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // On failure the form is left filled in, so the user can try again without
                    // re-picking files.
                    it.copy(
                        isSaving = false,
                        formErrorMessage = ErrorMessages.friendly(error, "Publish failed."),
                    )
                }
            }
        }
    }

    /**
     * Delete a song and its audio file. The cover is removed too unless another
     * song still uses it.
     */
    fun delete(song: Song) {
        // There is no busy guard here, so deletes can run alongside uploads and each other.
        viewModelScope.launch {
            // The database row is removed first. Storage files are cleaned up only once that has
            // succeeded.
            repository.delete(song.id)
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            listErrorMessage = ErrorMessages.friendly(
                                error,
                                "Could not delete the song.",
                            ),
                        )
                    }
                    // Returning skips the list removal below, so a song that failed to delete
                    // stays visible.
                    return@launch
                }
                .onSuccess {
                    // The results of the storage deletes aren't checked here. The song leaves the
                    // list either way.
                    audioStorage.deleteAudio(song.audioPath)
                    song.artworkPath?.let { path ->
                        if (!repository.artworkUsedElsewhere(path, song.id)) {
                            // The cover is shared, so it is deleted only when no other song row
                            // still refers to it.
                            artworkStorage.deleteImage(path)
                        }
                    }
                }
            // Reached only after a successful delete, and it filters by id.
            _uiState.update { state -> state.copy(songs = state.songs.filterNot { it.id == song.id }) }
        }
    }

    /** Public URL for a stored cover, used by screens to render thumbnails. */
    fun artworkUrl(path: String): String = artworkStorage.publicUrl(path)

    /**
     * Clears only the flag of the upload that failed. For example, audio = true sets
     * isUploadingAudio to false and leaves isUploadingArtwork as it was.
     */
    private fun fail(message: String, audio: Boolean) {
        _uiState.update {
            it.copy(
                isUploadingAudio = if (audio) false else it.isUploadingAudio,
                isUploadingArtwork = if (!audio) false else it.isUploadingArtwork,
                formErrorMessage = message,
            )
        }
    }

    /** Resolve the human-readable filename for a content [uri] (incl. extension). */
    private fun displayNameOf(uri: Uri, context: Context): String? {
        // A null cursor gives null. `use` closes the cursor on every path, including the early
        // return.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // A missing column (index -1) or an empty cursor gives null.
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index)
            }
        }
        return null
    }

    /** Track length in ms read from the file's metadata, or null if unavailable. */
    private fun durationMsOf(uri: Uri, context: Context): Int? {
        // Any exception from setDataSource or extraction becomes null, and release always runs in
        // the finally block. A duration string "215000" gives 215000, while a missing or
        // non-numeric value gives null.
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toIntOrNull()
            } finally {
                retriever.release()
            }
        }.getOrNull()
    }
}
