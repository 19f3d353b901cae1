/*
 * Drives the upload of a multi-track release: it holds one form state, adds tracks from picked
 * audio files or from the artist's released singles, and saves the whole thing as a draft or
 * publishes it. start or resume must run first, since they set the user and artist ids that every
 * upload, save and publish needs; without those ids these actions return without doing anything.
 * Each edit replaces the immutable state inside _uiState.update. Long work runs in viewModelScope
 * coroutines that find their track again by localId. publish checks the form, creates the album,
 * adds the tracks one at a time, and deletes the album again if any track fails.
 */
package com.torrador.app.album

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.AudioStorage
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.listen.AlsoOnRepository
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.Song
import com.torrador.app.song.SongRepository
import com.torrador.app.upload.DraftRepository
import com.torrador.app.upload.DraftTrackPayload
import com.torrador.app.upload.ReleaseDraftPayload
import com.torrador.app.upload.UploadDraft
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import java.util.UUID

/**
 * Multi-track release upload flow: draft → add tracks → cover → publish.
 * One metadata form and one cover for the whole release; tracks keep the
 * order they were added in unless moved.
 */
class AlbumUploadViewModel(
    private val albumRepository: AlbumRepository = AlbumRepository(),
    private val songRepository: SongRepository = SongRepository(),
    private val draftRepository: DraftRepository = DraftRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val alsoOnRepository: AlsoOnRepository = AlsoOnRepository(),
    private val audioStorage: AudioStorage = AudioStorage(),
    private val coverStorage: ImageStorage = ImageStorage("song-artwork")
) : ViewModel() {

    /**
     * Stays null until start or resume runs; saveDraft, publish, loadReleasedSingles and the
     * upload entry points all return early while their id is null.
     */
    private var artistId: String? = null
    private var userId: String? = null
    /**
     * The single source of truth for the screen; every mutation goes through update so concurrent
     * coroutines each apply their change to the latest snapshot.
     */
    private val _uiState = MutableStateFlow(AlbumUploadUiState())
    val uiState: StateFlow<AlbumUploadUiState> = _uiState.asStateFlow()

    /**
     * The artist's released singles, which a new release can re-use as
     * tracks. Stays empty when loading fails.
     */
    private val _releasedSingles = MutableStateFlow<List<Song>>(emptyList())
    val releasedSingles: StateFlow<List<Song>> = _releasedSingles.asStateFlow()

    /**
     * Replaces the whole state, so tracks, cover path and draft id from an earlier session are
     * dropped; files uploaded earlier are not deleted here.
     */
    fun start(userId: String, artistId: String, releaseKind: String) {
        this.userId = userId
        this.artistId = artistId
        _uiState.value = AlbumUploadUiState(releaseKind = releaseKind)
        // Must come after artistId is assigned, because loadReleasedSingles returns when it is
        // null.
        loadReleasedSingles()
    }

    private fun loadReleasedSingles() {
        val id = artistId ?: return
        viewModelScope.launch {
            // A failed load writes an empty list, so a reload failure also clears singles loaded
            // before.
            _releasedSingles.value = songRepository.releasedSingles(id)
                .getOrDefault(emptyList())
        }
    }

    /**
     * Adds existing released singles to the release. Order is preserved,
     * songs already on the release are skipped, and the track maximum is
     * enforced here.
     */
    fun addReleasedSongs(songs: List<Song>) {
        // Computing taken and room inside update keeps both consistent with the same track list
        // that picked is appended to.
        _uiState.update { state ->
            val taken = state.tracks.mapNotNull { it.existingSongId }.toSet()
            // With maxTracks 6 and 4 tracks already present, room is 2; a null maxTracks means no
            // cap. A negative room, from a list already over the cap, is clamped to 0 below, so
            // nothing is added.
            val room = state.maxTracks?.let { it - state.tracks.size } ?: Int.MAX_VALUE
            // For example, songs [A, B, C] where B is already on the release and room is 1 gives
            // just A, keeping the caller's order.
            val picked = songs
                .filter { it.id !in taken }
                .take(room.coerceAtLeast(0))
                .map { song ->
                    DraftTrack(
                        titleDraft = song.title,
                        audioPath = song.audioPath,
                        durationMs = song.durationMs,
                        isExplicit = song.isExplicit,
                        existingSongId = song.id
                    )
                }
            // Clears any earlier error, such as a cap message from onTracksPicked.
            state.copy(
                tracks = state.tracks + picked,
                errorMessage = null
            )
        }
    }

    /**
     * Resumes a saved release draft. The draft id is kept so the next save
     * updates the same draft row.
     */
    fun resume(userId: String, artistId: String, draft: UploadDraft) {
        this.userId = userId
        this.artistId = artistId
        // Any decoding exception becomes null instead of crashing, which leads to the error state
        // below.
        val payload = runCatching {
            DraftRepository.json.decodeFromJsonElement(ReleaseDraftPayload.serializer(), draft.payload)
        }.getOrNull()
        // The replacement state keeps only the draft's kind and an error, so draftId is not set
        // and the draft's content is not shown.
        if (payload == null) {
            _uiState.value = AlbumUploadUiState(
                releaseKind = draft.kind,
                errorMessage = "That draft could not be opened."
            )
            return
        }
        // Only feature artist ids are stored in the payload, so tracks start
        // without features and get them resolved below.
        val tracks = payload.tracks.map { pt ->
            DraftTrack(
                titleDraft = pt.title,
                fileName = pt.fileName,
                audioPath = pt.audioPath,
                durationMs = pt.durationMs,
                isExplicit = pt.isExplicit || payload.isExplicit,
                existingSongId = pt.existingSongId
            )
        }
        // Fields the payload does not carry, such as hideTrackNames and each track's
        // availableEarly flag, fall back to their defaults. A track is explicit if it or the whole
        // release was flagged.
        _uiState.value = AlbumUploadUiState(
            releaseKind = payload.releaseKind,
            titleDraft = payload.title,
            genreDraft = payload.genre,
            isExplicitDraft = payload.isExplicit,
            isAiDraft = payload.isAi,
            tracks = tracks,
            pendingCoverPath = payload.coverPath,
            releaseAt = payload.releaseAt,
            alsoOn = ListenPlatforms.tidy(payload.alsoOn) ?: emptyMap(),
            draftId = draft.id
        )
        // Attach the artist summaries for the stored feature ids.
        resolveDraftFeatures(payload.tracks)
        // Runs after the ids are set above, so the list of singles that can be re-used is loaded
        // for the resumed session too.
        loadReleasedSingles()
    }

    /**
     * Pairs each payload track with the state track at the same index, so the result depends on
     * the tracks still being in payload order when the lookup returns.
     */
    private fun resolveDraftFeatures(payloadTracks: List<DraftTrackPayload>) {
        // Collects every feature id across all tracks, without duplicates, so one request fetches
        // them all; a draft without features makes no request.
        val all = payloadTracks.flatMap { it.featureArtistIds }.distinct()
        if (all.isEmpty()) return
        viewModelScope.launch {
            // If the lookup fails the coroutine ends quietly and the tracks keep empty feature
            // lists.
            val byId = feedRepository.artistsByIds(all).getOrNull()?.associateBy { it.id } ?: return@launch
            _uiState.update { state ->
                val updated = state.tracks.mapIndexed { index, track ->
                    val ids = payloadTracks.getOrNull(index)?.featureArtistIds ?: emptyList()
                    // Ids the lookup did not return are dropped rather than kept as placeholders.
                    track.copy(features = ids.mapNotNull { byId[it] })
                }
                state.copy(tracks = updated)
            }
        }
    }

    /** Persists the whole in-progress release as a draft. */
    fun saveDraft() {
        val artistId = this.artistId ?: return
        // Snapshot taken before launching, so edits made while the save is running are not in this
        // payload.
        val state = _uiState.value
        // canSaveDraft decides whether there is enough to save; when it is false the call is
        // silently ignored.
        if (!state.canSaveDraft) return
        _uiState.update { it.copy(isSavingDraft = true, errorMessage = null) }
        viewModelScope.launch {
            // Rows without an audioPath, meaning still uploading, are left out, and the trackCount
            // below uses the same filter so the two agree. An empty alsoOn map is stored as null.
            val payload = ReleaseDraftPayload(
                releaseKind = state.releaseKind,
                title = state.titleDraft,
                genre = state.genreDraft,
                isExplicit = state.isExplicitDraft,
                isAi = state.isAiDraft,
                coverPath = state.pendingCoverPath,
                releaseAt = state.releaseAt,
                alsoOn = state.alsoOn.ifEmpty { null },
                tracks = state.tracks.filter { it.audioPath != null }.map { t ->
                    DraftTrackPayload(
                        title = t.titleDraft,
                        audioPath = t.audioPath,
                        fileName = t.fileName,
                        durationMs = t.durationMs,
                        featureArtistIds = t.features.map { it.id },
                        isExplicit = t.isExplicit,
                        existingSongId = t.existingSongId
                    )
                }
            )
            // The stored draftId is passed so a resumed or already saved draft is written back to
            // the same draft, and the id returned on success is kept for the next save.
            draftRepository.save(
                draftId = state.draftId,
                artistId = artistId,
                kind = state.releaseKind,
                title = state.titleDraft,
                trackCount = state.tracks.count { it.audioPath != null },
                coverPath = state.pendingCoverPath,
                payload = DraftRepository.json.encodeToJsonElement(
                    ReleaseDraftPayload.serializer(),
                    payload
                ) as JsonObject
            ).onSuccess { saved ->
                _uiState.update { it.copy(draftId = saved.id, isSavingDraft = false, draftSaved = true) }
            }.onFailure { error ->
                _uiState.update {
                    // On failure draftId stays as it was, so a retry still targets the same draft.
                    it.copy(
                        isSavingDraft = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not save that draft.")
                    )
                }
            }
        }
    }

    /**
     * Text edits clear the current error so a stale validation message disappears while typing.
     */
    fun onTitleChange(value: String) =
        _uiState.update { it.copy(titleDraft = value, errorMessage = null) }

    fun onGenreChange(value: String) =
        _uiState.update { it.copy(genreDraft = value, errorMessage = null) }

    /**
     * A null value clears the scheduled date; publish then also ignores hideTrackNames.
     */
    fun onReleaseAtChange(value: String?) =
        _uiState.update { it.copy(releaseAt = value) }

    /** Streaming links saved with the release at publish. */
    fun onAlsoOnChange(links: Map<String, String>) =
        _uiState.update { it.copy(alsoOn = links) }

    fun onExplicitChange(value: Boolean) =
        _uiState.update { it.copy(isExplicitDraft = value) }

    fun onAiChange(value: Boolean) =
        _uiState.update { it.copy(isAiDraft = value) }

    /** Hides track names until release; only applied when a release date is set. */
    fun onHideTrackNamesChange(value: Boolean) =
        _uiState.update { it.copy(hideTrackNames = value) }

    /** Per-track "Available early" toggle. */
    fun onTrackAvailableEarlyChange(localId: String, value: Boolean) =
        _uiState.update { state ->
            state.copy(
                tracks = state.tracks.map { if (it.localId == localId) it.copy(availableEarly = value) else it }
            )
        }

    /** Per-track Explicit toggle. */
    fun onTrackExplicitChange(localId: String, value: Boolean) =
        _uiState.update { state ->
            state.copy(
                tracks = state.tracks.map { if (it.localId == localId) it.copy(isExplicit = value) else it }
            )
        }

    /**
     * The new bytes are always uploaded as JPEG under the user's id.
     */
    fun onCoverCropped(bytes: ByteArray) {
        val userId = this.userId ?: return
        // isBusy blocks a second cover upload or other busy work from starting concurrently.
        if (_uiState.value.isBusy) return
        _uiState.update { it.copy(isUploadingCover = true, errorMessage = null) }
        viewModelScope.launch {
            // Read inside the coroutine, right before the upload, so it is the cover being
            // replaced.
            val previous = _uiState.value.pendingCoverPath
            coverStorage.uploadImage(userId, bytes, "image/jpeg")
                .onSuccess { path ->
                    if (previous != null && _uiState.value.draftId == null) coverStorage.deleteImage(previous)
                    _uiState.update { it.copy(pendingCoverPath = path, isUploadingCover = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A failed upload leaves pendingCoverPath unchanged, so the previous cover
                        // stays in place.
                        it.copy(
                            isUploadingCover = false,
                            errorMessage = ErrorMessages.friendly(error, "Cover upload failed.")
                        )
                    }
                }
        }
    }

    /**
     * Uploads one audio file per URI (multi-pick). Each becomes a track row in
     * the order picked, capped at the track maximum.
     */
    fun onTracksPicked(uris: List<Uri>, context: Context) {
        val userId = this.userId ?: return
        val state = _uiState.value
        // Rows still uploading count toward the cap because uploadTrack appends their placeholders
        // right away. With maxTracks 6, 5 rows and 3 picked files, room is 1.
        val room = state.maxTracks?.let { it - state.tracks.size } ?: Int.MAX_VALUE
        if (room <= 0) {
            _uiState.update { it.copy(errorMessage = "An EP holds at most ${state.maxTracks} tracks.") }
            return
        }
        // Too many files is not an error that stops the pick: the message is shown, and the first
        // room files are still uploaded below.
        if (uris.size > room) {
            _uiState.update {
                it.copy(
                    errorMessage = "Added the first $room; an EP holds at most ${state.maxTracks} tracks."
                )
            }
        }
        // Each file uploads in its own coroutine; uploads may finish in any order, but rows keep
        // pick order because placeholders are appended synchronously here.
        uris.take(room).forEach { uri -> uploadTrack(uri, context, userId) }
    }

    private fun uploadTrack(uri: Uri, context: Context, userId: String) {
        // The random localId lets the finishing coroutine find its own row even after tracks were
        // moved. If the row was removed meanwhile, the uploaded file is deleted.
        val localId = UUID.randomUUID().toString()
        // The placeholder row is added before launching so the track shows, and counts toward the
        // cap, while the upload runs.
        _uiState.update {
            it.copy(
                tracks = it.tracks + DraftTrack(localId = localId, isUploading = true)
            )
        }
        viewModelScope.launch {
            // Both metadata lookups may return null, for example when the provider has no display
            // name or the file cannot be parsed.
            val fileName = displayNameOf(uri, context)
            val durationMs = durationMsOf(uri, context)
            audioStorage.uploadAudio(userId, uri, context.contentResolver)
                .onSuccess { path ->
                    if (_uiState.value.tracks.none { it.localId == localId }) {
                        audioStorage.deleteAudio(path)
                        return@onSuccess
                    }
                    _uiState.update { state ->
                        state.copy(
                            tracks = state.tracks.map {
                                // Matching by localId rather than position lets the result land on
                                // the right row even after moveTrack reordered the list.
                                if (it.localId == localId) {
                                    it.copy(
                                        isUploading = false,
                                        fileName = fileName,
                                        audioPath = path,
                                        durationMs = durationMs
                                    )
                                } else {
                                    it
                                }
                            }
                        )
                    }
                }
                .onFailure { error ->
                    failTrack(localId, ErrorMessages.friendly(error, "Track upload failed."))
                }
        }
    }

    /** Drops a track whose upload failed so it can't block publish. */
    private fun failTrack(localId: String, message: String) =
        _uiState.update { state ->
            state.copy(
                errorMessage = message,
                tracks = state.tracks.filterNot { it.localId == localId && it.audioPath == null }
            )
        }

    /**
     * Title edits match by localId, so they are independent of the track's current position.
     */
    fun onTrackTitleChange(localId: String, value: String) =
        _uiState.update { state ->
            state.copy(
                tracks = state.tracks.map { if (it.localId == localId) it.copy(titleDraft = value) else it }
            )
        }

    /**
     * Works as a toggle keyed on artist id: a second call with the same artist removes it, so
     * features never hold duplicates.
     */
    fun onTrackFeatureToggle(localId: String, artist: ArtistSummary) =
        _uiState.update { state ->
            state.copy(
                tracks = state.tracks.map { track ->
                    if (track.localId != localId) return@map track
                    val has = track.features.any { it.id == artist.id }
                    track.copy(
                        features = if (has) track.features.filterNot { it.id == artist.id }
                        else track.features + artist
                    )
                }
            )
        }

    fun onTrackFeatureRemove(localId: String, artistId: String) =
        _uiState.update { state ->
            state.copy(
                tracks = state.tracks.map { track ->
                    if (track.localId != localId) track
                    else track.copy(features = track.features.filterNot { it.id == artistId })
                }
            )
        }

    /**
     * Removes a track. Outside a saved draft, a freshly uploaded file is
     * deleted from storage; re-used released singles keep their file.
     */
    fun removeTrack(localId: String) {
        // Read before the update so the removed track's audioPath and the draft id can still be
        // checked afterwards.
        val before = _uiState.value
        val track = before.tracks.firstOrNull { it.localId == localId }
        _uiState.update { state ->
            state.copy(
                tracks = state.tracks.filterNot { it.localId == localId }
            )
        }
        // Inside a saved draft the file is kept, because the stored draft may still point at it.
        if (before.draftId != null) return
        if (track?.isReleasedSingle == true) return
        val path = track?.audioPath
        // A track still uploading has no path yet; in that case uploadTrack deletes the file once
        // its upload finishes.
        if (path != null) viewModelScope.launch { audioStorage.deleteAudio(path) }
    }

    /** Moves a track by `offset` positions; out-of-range moves are ignored. */
    fun moveTrack(localId: String, offset: Int) =
        _uiState.update { state ->
            val index = state.tracks.indexOfFirst { it.localId == localId }
            // With 4 tracks, moving index 1 by −1 gives target 0; moving it by +3 gives 4, which
            // is out of range, so the state is returned unchanged.
            val target = index + offset
            if (index < 0 || target !in state.tracks.indices) return@update state
            // Removing first and then inserting at target moves the item: [A, B, C] with A moved
            // by +1 becomes [B, C] and then [B, A, C].
            val next = state.tracks.toMutableList().also { it.add(target, it.removeAt(index)) }
            state.copy(tracks = next)
        }

    // MARK: - Publish

    fun publish() {
        val artistId = this.artistId ?: return
        val state = _uiState.value
        // A non-null published stops a second tap from creating a second album.
        if (state.isBusy || state.published != null) return

        val title = state.titleDraft.trim()
        val genre = state.genreDraft?.takeIf { it.isNotBlank() }
        // Only ready tracks are published; rows still uploading are left out without a warning.
        val ready = state.tracks.filter { it.isReady }
        // fail returns Unit, so return fail(...) shows the message and leaves publish in one step.
        val fail = { message: String -> _uiState.update { it.copy(errorMessage = message) } }

        when {
            // The checks run in this order and only the first failing one is reported.
            title.isEmpty() -> return fail("Title is required.")
            genre == null -> return fail("Pick a genre.")
            state.pendingCoverPath == null -> return fail("Add cover art before publishing.")
            ready.size < state.minTracks -> return fail(
                "A ${state.label.lowercase()} needs at least ${state.minTracks} tracks."
            )
            ready.size > (state.maxTracks ?: Int.MAX_VALUE) ->
                return fail("An EP holds at most ${state.maxTracks} tracks.")
        }

        _uiState.update { it.copy(isPublishing = true, errorMessage = null) }
        viewModelScope.launch {
            // Everything below uses the snapshot from the start of publish, not later edits. The
            // album's explicit flag comes from anyTrackExplicit rather than the release-level
            // toggle.
            val album = albumRepository.create(
                artistId = artistId,
                title = title,
                description = null,
                coverPath = state.pendingCoverPath,
                releaseAt = state.releaseAt,
                releaseKind = state.releaseKind,
                genre = genre,
                isExplicit = state.anyTrackExplicit,
                // Hidden names only mean something while the music is held back.
                hideTrackNames = state.hideTrackNames && state.releaseAt != null
            ).getOrElse { error ->
                _uiState.update {
                    it.copy(
                        isPublishing = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not publish.")
                    )
                }
                // When album creation fails nothing else has been written, so there is nothing to
                // roll back.
                return@launch
            }

            // Tracks are added one after another, track number = 1-based
            // position among the ready tracks. After a failure the remaining
            // tracks are skipped and the album is deleted again.
            var failure: String? = null
            // Collects song ids in ready-track order, and only for tracks that succeeded.
            val songIds = mutableListOf<String>()
            // forEachIndexed cannot break, so once failure is set every later iteration returns at
            // once; failure therefore keeps the first error.
            ready.forEachIndexed { index, track ->
                if (failure != null) return@forEachIndexed
                // For ready tracks [X, Y, Z] the numbers are 1, 2 and 3; a re-used single uses up
                // its position even though the attach call passes no number.
                val trackNumber = index + 1
                val reUsedId = track.existingSongId
                if (reUsedId != null) {
                    // Re-used released single: attach the existing song to
                    // this release.
                    songRepository.attachReleasedSong(reUsedId, album.id)
                        .onSuccess { songIds.add(reUsedId) }
                        .onFailure {
                            failure = ErrorMessages.friendly(
                                it, "Could not add \"${track.titleDraft}\"."
                            )
                        }
                    return@forEachIndexed
                }
                val audioPath = track.audioPath ?: return@forEachIndexed
                songRepository.create(
                    artistId = artistId,
                    title = track.titleDraft.trim(),
                    description = null,
                    audioPath = audioPath,
                    artworkPath = state.pendingCoverPath,
                    durationMs = track.durationMs,
                    genre = genre,
                    albumId = album.id,
                    trackNumber = trackNumber,
                    // Each track keeps its own explicit flag.
                    isExplicit = track.isExplicit,
                    isAi = state.isAiDraft,
                    // Every song shares the release's scheduled date.
                    releaseAt = state.releaseAt,
                    availableEarly = track.availableEarly
                ).onSuccess { song ->
                    songIds.add(song.id)
                    if (track.features.isNotEmpty()) {
                        // Features are set only after the song exists, because setFeatures needs
                        // the new song id.
                        songRepository.setFeatures(song.id, track.features.map { it.id })
                    }
                }.onFailure {
                    failure = ErrorMessages.friendly(it, "Could not publish that track.")
                }
            }
            // On failure the album is deleted and the first error is shown; isPublishing is reset
            // so publish can be tried again.
            if (failure != null) {
                albumRepository.delete(album.id)
                _uiState.update { it.copy(isPublishing = false, errorMessage = failure) }
                return@launch
            }
            // The track order is stored explicitly when released singles are
            // part of the release.
            if (ready.any { it.isReleasedSingle }) {
                // songIds follows ready order, which keeps the re-used singles in the order the
                // user arranged.
                albumRepository.setTrackOrder(album.id, songIds)
            }
            if (state.alsoOn.isNotEmpty()) {
                // Links are saved for the new album only after every track succeeded.
                alsoOnRepository.setFor("albums", album.id, state.alsoOn)
            }
            // Published — the draft is no longer needed.
            state.draftId?.let { draftRepository.delete(it) }
            // Clearing draftId together with setting published stops later actions from treating
            // the deleted draft as still present.
            _uiState.update { it.copy(isPublishing = false, published = album, draftId = null) }
        }
    }

    /**
     * Turns a stored cover path into a URL the UI can load.
     */
    fun coverUrl(path: String): String = coverStorage.publicUrl(path)

    // MARK: - Platform helpers

    private fun displayNameOf(uri: Uri, context: Context): String? =
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // getColumnIndex returns −1 when the provider has no display-name column, and an empty
            // cursor fails moveToFirst; both give null.
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
        }

    /**
     * Any failure, including setDataSource on an unreadable URI or a non-numeric duration, ends up
     * as null through runCatching.
     */
    private fun durationMsOf(uri: Uri, context: Context): Int? =
        runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toIntOrNull()
            } finally {
                // Releasing in finally frees the retriever's native resources on both success and
                // failure.
                retriever.release()
            }
        }.getOrNull()
}
