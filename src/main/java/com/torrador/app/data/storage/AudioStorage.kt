package com.torrador.app.data.storage

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.hours

/**
 * The Supabase Storage plumbing for song audio: upload, signed URLs, deletion.
 *
 * Objects live at <userId>/<uuid>.<ext>, and the stored path is the handle
 * to an object. Playback and downloads go through a signed URL.
 *
 * WAV and other lossless formats are refused before upload.
 */
class AudioStorage(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /**
     * Upload [bytes] under <userId>/<uuid>.<ext> without overwriting, and
     * return the object path.
     */
    suspend fun uploadAudio(
        userId: String,
        bytes: ByteArray,
        mimeType: String,
    ): Result<String> = try {
        // Unknown MIME types fall back to an mp3 extension. The random UUID keeps names from
        // colliding across uploads.
        val objectName = "${UUID.randomUUID()}.${extensionFor(mimeType)}"
        val path = "$userId/$objectName"
        client.storage.from(BUCKET).upload(path, bytes) {
            // An existing object at this path makes the upload fail instead of being replaced.
            upsert = false
        }
        Result.success(path)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Upload the picked file at [uri]: lossless formats and files over [MAX_AUDIO_BYTES] are
     * refused with their message, the MIME type comes from [resolver] or the file name.
     */
    suspend fun uploadAudio(userId: String, uri: Uri, resolver: ContentResolver): Result<String> {
        val reported = resolver.getType(uri)
        val fileName = withContext(Dispatchers.IO) {
            runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
            }.getOrNull()
        }
        refusedFormatLabel(reported, fileName)?.let { return Result.failure(IllegalArgumentException(refusedFormatMessage(it))) }
        val mimeType = resolveMimeType(reported, fileName)
            ?: return Result.failure(IllegalArgumentException("That file type is not supported. Try MP3, M4A, AAC or OGG."))
        val bytes = withContext(Dispatchers.IO) { runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() }
            ?: return Result.failure(IllegalArgumentException("Could not read that file."))
        if (bytes.size > MAX_AUDIO_BYTES) return Result.failure(IllegalArgumentException(tooLargeMessage()))
        return uploadAudio(userId, bytes, mimeType)
    }

    /**
     * Mint a signed URL for [path], good for an hour.
     */
    suspend fun signedUrl(path: String): Result<String> = try {
        // The URL stops working after an hour, so long sessions must request a fresh one.
        Result.success(client.storage.from(BUCKET).createSignedUrl(path, expiresIn = 1.hours))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Best-effort delete; failures other than cancellation are ignored. */
    suspend fun deleteAudio(path: String) {
        try {
            client.storage.from(BUCKET).delete(path)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    private fun extensionFor(mimeType: String): String = when (mimeType) {
        "audio/mp4", "audio/x-m4a", "audio/aac" -> "m4a"
        "audio/ogg" -> "ogg"
        else -> "mp3"
    }

    companion object {
        const val BUCKET = "song-audio"

        /** Upload size limit (15 MB). */
        const val MAX_AUDIO_BYTES = 15 * 1024 * 1024

        /** The MIME types accepted for upload. WAV and FLAC are absent and
         *  get a refusal via [refusedFormatLabel]. */
        val ALLOWED_MIME_TYPES = setOf(
            "audio/mpeg",
            "audio/mp4",
            "audio/x-m4a",
            "audio/aac",
            "audio/ogg",
        )

        private val REFUSED_FORMATS = mapOf(
            "wav" to "WAV",
            "wave" to "WAV",
            "flac" to "FLAC",
            "aiff" to "AIFF",
            "aif" to "AIFF",
            "alac" to "ALAC",
            "aifc" to "AIFF",
        )

        private val REFUSED_MIME_TYPES = mapOf(
            "audio/wav" to "WAV",
            "audio/x-wav" to "WAV",
            "audio/wave" to "WAV",
            "audio/vnd.wave" to "WAV",
            "audio/flac" to "FLAC",
            "audio/x-flac" to "FLAC",
            "audio/aiff" to "AIFF",
            "audio/x-aiff" to "AIFF",
        )

        /**
         * If the file is a lossless format that is refused, the name to show
         * the user; otherwise null. Checked on the reported MIME type and on
         * the file extension.
         */
        fun refusedFormatLabel(reportedMimeType: String?, fileName: String?): String? {
            // The MIME type is lowercased first, so "Audio/WAV" is refused too. A null MIME type
            // goes straight to the extension check.
            REFUSED_MIME_TYPES[reportedMimeType?.lowercase()]?.let { return it }
            // A name with no dot yields "", which matches nothing and returns null. For example,
            // "Take.FLAC" gives "flac", which maps to "FLAC".
            return fileName?.substringAfterLast('.', "")?.lowercase()?.let { REFUSED_FORMATS[it] }
        }

        /** The refusal message, with the concrete workaround in it. */
        fun refusedFormatMessage(label: String): String =
            "$label files are not supported here -- they are around eight times the " +
                "size of the same music compressed. Export as MP3 or M4A (192 kbps is " +
                "plenty) and upload that."

        fun tooLargeMessage(): String =
            "Audio must be under 15 MB. A four minute track at 192 kbps is about 5 MB -- " +
                "if yours is much bigger it is probably lossless, so export it as MP3 " +
                "or M4A."

        /**
         * Resolve the MIME type to upload with. The reported type wins when it
         * is allowed; otherwise fall back to the file extension. Null means
         * neither is recognised.
         */
        fun resolveMimeType(reportedMimeType: String?, fileName: String?): String? {
            // This is an exact, case-sensitive match. Anything unlisted falls through to the
            // extension, so "mix.oga" resolves to audio/ogg.
            if (reportedMimeType in ALLOWED_MIME_TYPES) return reportedMimeType
            return when (fileName?.substringAfterLast('.', "")?.lowercase()) {
                "mp3" -> "audio/mpeg"
                "m4a" -> "audio/mp4"
                "aac" -> "audio/aac"
                "ogg", "oga" -> "audio/ogg"
                else -> null
            }
        }
    }
}
