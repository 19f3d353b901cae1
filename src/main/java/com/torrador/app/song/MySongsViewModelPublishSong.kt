package com.torrador.app.song

import android.util.Log

import com.torrador.app.data.remote.ErrorMessages

import kotlinx.coroutines.flow.update

/**
 * Creates the song (and its tags, features and links) once the release is decided —
 * alone when it goes out now, against `album` when it is part of a scheduled single.
 */
internal suspend fun MySongsViewModel.publishSong(
    releaseAt: String?,
    artistId: String,
    title: String,
    state: MySongsUiState,
    genre: String?,
    audioPath: String,
) {
    // The scheduled part first, so a failure can stop the song being created.
    val album =
        if (releaseAt != null) {
            val created =
                albumRepository
                    .create(
                        artistId = artistId,
                        title = title,
                        description = null,
                        coverImagePath = state.pendingArtworkPath,
                        releaseAt = releaseAt,
                        albumType = "single",
                        genre = genre,
                        isExplicit = state.isExplicitDraft,
                    ).getOrElse { error ->
                        _uiState.update {
                            it.copy(
                                isPublishing = false,
                                lastError = ErrorMessages.friendly(error, "Could not schedule the single."),
                            )
                        }
                        // This return leaves publishSong itself, not only the lambda, so no song
                        // is created when the single cannot be made. Clearing isPublishing lets
                        // the user try again.
                        return
                    }
            created
        } else {
            null
        }

    repository
        .create(
            artistId = artistId,
            title = title,
            description = null,
            audioPath = audioPath,
            coverImagePath = state.pendingArtworkPath,
            durationMs = state.durationMs,
            genre = genre,
            albumId = album?.id,
            // The song is the single's only track.
            trackNumber = if (album != null) 1 else null,
            isExplicit = state.isExplicitDraft,
            isAi = state.isAiDraft,
            // Null publishes it now; a date schedules it.
            releaseAt = releaseAt,
        ).onSuccess { song ->
            if (state.tagDrafts.isNotEmpty()) {
                tagRepository.setForSong(song.id, state.tagDrafts)
            }
            // Set once the featured artists have been credited on the song.
            var creditedFeatures = false
            if (state.featureDrafts.isNotEmpty()) {
                // A failure here is only logged and does not undo the song. creditedFeatures stays
                // false, so the status reads as a plain publish.
                repository
                    .setFeatures(song.id, state.featureDrafts.map { it.id })
                    .onSuccess { creditedFeatures = true }
                    .onFailure { error ->
                        Log.w("Torrador", "could not credit features", error)
                    }
            }
            // The album gets links only when the song has some, since both use the same map.
            if (state.alsoOnDraft.isNotEmpty()) {
                alsoOnRepository
                    .setFor("songs", song.id, state.alsoOnDraft)
                    .onFailure { error ->
                        Log.w("Torrador", "could not save the also-on links", error)
                    }
                // The same links go against the album too.
                album?.let {
                    alsoOnRepository.setFor("albums", it.id, state.alsoOnDraft)
                }
            }
            // The draft has been published, so it is removed.
            state.draftId?.let { draftId ->
                draftRepository.delete(draftId)
            }
            _uiState.update {
                // The new song goes to the front of the list and the form is cleared for the next
                // upload. pendingReleaseAt keeps the chosen date.
                it.copy(
                    songs = listOf(song) + it.songs,
                    title = "",
                    pendingAudioPath = null,
                    tagDrafts = emptyList(),
                    featureDrafts = emptyList(),
                    pendingArtworkPath = null,
                    durationMs = null,
                    draftId = null,
                    explicitOverride = null,
                    isPublishing = false,
                    status =
                        when {
                            releaseAt != null -> "Single scheduled."
                            // Only reached for a song going out now. A scheduled single shows its
                            // own status even when features were credited, though
                            // waitingOnCollaborators still follows creditedFeatures.
                            creditedFeatures -> "Waiting on your collaborators."
                            else -> "Song published."
                        },
                    lastGrant = null,
                    waitingOnCollaborators = creditedFeatures,
                    justPublished = true,
                    pendingSongTitle = null,
                    pendingReleaseAt = releaseAt,
                    alsoOnDraft = emptyMap(),
                )
            }
        }.onFailure { error ->
            // The single created above is removed again.
            album?.let { albumRepository.delete(it.id) }
            _uiState.update {
                // The form and draft are left as they were, so the same inputs can be published
                // again.
                it.copy(
                    isPublishing = false,
                    lastError =
                        ErrorMessages.friendly(
                            error,
                            if (album != null) "Could not schedule the single." else "Could not publish the song.",
                        ),
                )
            }
        }
}
