/*
 * Checks one picked audio file, uploads it and records the outcome on the draft track with the
 * same localId in the view model's UI state. Checks run in order (refused format, resolvable MIME
 * type, readable bytes, size limit), and the first to fail calls failTrack and returns. The name,
 * bytes and duration are read on the IO dispatcher.
 */
package com.torrador.app.album

import android.content.Context
import android.net.Uri
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.AudioStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** Upload [uri] for [userId] and attach the stored path to the track, or fail it. */
internal suspend fun AlbumUploadViewModel.uploadTrack(context: Context, uri: Uri, localId: String, userId:String) {
    val resolver = context.contentResolver
    // Resolved up front so a failure can name the file.
    val displayName = withContext(Dispatchers.IO) { displayNameOf(uri, context) }

    // Refuse a known unsupported format by name.
    val refusedFormat = AudioStorage.refusedFormatLabel(resolver.getType(uri), displayName)
    if (refusedFormat != null) {
        failTrack(
            localId,
            "${displayName ?: "One of the files"} is $refusedFormat. " +
                AudioStorage.refusedFormatMessage(refusedFormat).substringAfter("-- "),
        )
        return
    }
    val mimeType = AudioStorage.resolveMimeType(resolver.getType(uri), displayName)
    if (mimeType == null) {
        failTrack(localId, "Unsupported file type in ${displayName ?: "one of the files"}.")
        return
    }

    val bytes = withContext(Dispatchers.IO) {
        // Any exception, or a null stream, yields null and so the "Could not read" failure.
        runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    }
    if (bytes == null) {
        failTrack(localId, "Could not read ${displayName ?: "a file"}.")
        return
    }
    // 15_728_640 bytes is 15 × 1024 × 1024, which matches the 15 MB in the message.
    if (bytes.size > 15_728_640) {
        failTrack(
            localId,
            "${displayName ?: "A track"} is over 15 MB. Export it as MP3 or M4A at 192 kbps and try again.",
        )
        return
    }

    // Read the length before uploading.
    val durationMs = withContext(Dispatchers.IO) { durationMsOf(uri, context) }
    // The file name without its extension is a sensible first-draft title.
    val fallbackTitle = displayName?.substringBeforeLast('.').orEmpty()

    // A failed upload becomes a friendly message, with "Upload failed." as the fallback.
    audioStorage.uploadAudio(userId, bytes, mimeType)
        .onSuccess { path ->
            if (_uiState.value.tracks.none { it.localId == localId }) {
                // The track may have been removed while the upload ran, so the stored file is
                // deleted instead of attached.
                audioStorage.deleteAudio(path)
                return@onSuccess
            }
            _uiState.update { state ->
                state.copy(
                    tracks = state.tracks.map { track ->
                        if (track.localId == localId) {
                            // A title the user has already typed is kept. Otherwise "demo.v2.mp3"
                            // yields the title "demo.v2", since only the last extension is cut.
                            track.copy(
                                fileName = displayName,
                                audioPath = path,
                                durationMs = durationMs,
                                titleDraft = track.titleDraft.ifBlank { fallbackTitle },
                                isUploading = false,
                            )
                        } else {
                            track
                        }
                    },
                )
            }
        }
        .onFailure { e -> failTrack(localId, ErrorMessages.friendly(e, "Upload failed.")) }
}
