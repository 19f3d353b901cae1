package com.torrador.app.song

import android.content.Context
import android.net.Uri
import android.util.Log
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.storage.AudioStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Validates + uploads a newly picked audio file and arms the create form with the result. Reads
 * the file name, bytes and duration on IO, keeps whichever file is currently uploaded until the new
 * one succeeds, and only then deletes the replaced one.
 */
internal suspend fun MySongsViewModel.uploadPickedAudio(context: Context, uri: Uri, userId: String) {
    val resolver = context.contentResolver

    val displayName = withContext(Dispatchers.IO) { displayNameOf(uri, context) }
    // A refused format gets its own message. Only a null label goes on to MIME resolution, which
    // can still return null for other unrecognised types.
    val sourceLabel = AudioStorage.refusedFormatLabel(resolver.getType(uri), displayName)
    if (sourceLabel != null) {
        fail(AudioStorage.refusedFormatMessage(sourceLabel), clearMessages = true)
        return
    }
    val mimeType = AudioStorage.resolveMimeType(resolver.getType(uri), displayName)
    // Logged so a mis-returned content type is diagnosable at a glance.
    Log.d("Torrador", "picked file name=$displayName reported=${resolver.getType(uri)} resolved=$mimeType")
    if (mimeType == null) {
        fail("That file type is not supported. Try MP3, M4A, AAC or OGG.", clearMessages = true)
        return
    }
    val bytes = withContext(Dispatchers.IO) {
        // A thrown read error and a null stream both become null, so either one shows "Could not
        // read that file." The whole file is read into memory before the size check.
        runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    }
    if (bytes == null) {
        fail("Could not read that file.", clearMessages = true)
        return
    }
    // 15 MB upload limit.
    if (bytes.size > 15 * 1024 * 1024) {
        // The limit is 15 * 1024 * 1024 = 15,728,640 bytes, and a file of exactly that size is
        // accepted.
        fail(AudioStorage.tooLargeMessage(), clearMessages = true)
        return
    }
    // Duration in milliseconds, read on IO.
    val durationMs = withContext(Dispatchers.IO) { durationMsOf(uri, context) }
    Log.d("Torrador", "uploading ${bytes.size} bytes, duration=$durationMs")

    // Upload the new file first; only after it succeeds do we delete the one it replaces, so a
    // failed replacement upload never orphans the still-referenced file.
    val previousPath = _uiState.value.pendingAudioPath
    audioStorage.uploadAudio(userId, bytes, mimeType)
        .onFailure {
            Log.e("Torrador", "audio upload failed", it)
            fail(ErrorMessages.friendly(it, "Audio upload failed."), clearMessages = true)
            // This returns from uploadPickedAudio itself, so onSuccess never runs and the previous
            // pendingAudioPath stays armed.
            return
        }
        .onSuccess { path ->
            Log.d("Torrador", "audio uploaded to $path")
            if (previousPath != null) audioStorage.deleteAudio(previousPath)
            // update works on the latest state, so ifBlank sees a title typed while the upload was
            // running.
            _uiState.update {
                // A name of "take 2.mp3" fills in "take 2". A name with no dot is used whole, and
                // a null name gives an empty title.
                it.copy(
                    audioUploading = false,
                    pendingSizeBytes = bytes.size.toLong(),
                    pendingAudioPath = path,
                    pendingFileName = displayName,
                    pendingDurationMs = durationMs,
                    // Pre-fill the title from the file name, but never clobber a title the user
                    // already typed.
                    titleDraft = it.titleDraft.ifBlank { displayName?.substringBeforeLast('.') ?: "" },
                    message = "Audio uploaded.",
                )
            }
        }
}
