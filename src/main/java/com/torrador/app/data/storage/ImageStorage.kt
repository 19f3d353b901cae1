package com.torrador.app.data.storage

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * The Supabase Storage plumbing for images in one [bucket]: upload, public URLs, deletion.
 *
 * Objects live at <userId>/<uuid>.<ext>, and the stored path is the handle to an object.
 * Images are shown through the bucket's public URL.
 */
class ImageStorage(
    private val bucket: String,
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /**
     * Upload [bytes] under <userId>/<uuid>.<ext> without overwriting, and return the object
     * path.
     */
    suspend fun uploadImage(userId: String, bytes: ByteArray, mimeType: String): Result<String> = try {
        val path = "$userId/${UUID.randomUUID()}.${extensionFor(mimeType)}"
        client.storage.from(bucket).upload(path, bytes) {
            upsert = false
            contentType = ContentType.parse(mimeType)
        }
        Result.success(path)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Best-effort delete; failures other than cancellation are ignored. */
    suspend fun deleteImage(path: String) {
        try {
            client.storage.from(bucket).delete(path)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    /** The public URL of [path]; no request is made. */
    fun publicUrl(path: String): String = client.storage.from(bucket).publicUrl(path)

    private fun extensionFor(mimeType: String): String = when (mimeType) {
        "image/png" -> "png"
        "image/webp" -> "webp"
        "image/gif" -> "gif"
        else -> "jpg"
    }
}
