package com.torrador.app.upload

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import java.util.concurrent.CancellationException

/**
 * CRUD de borradores de subida (`upload_drafts`).
 */
class DraftRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    companion object {
        private const val TABLE = "upload_drafts"

        /** Codec para persistir/hidratar el campo `payload`. */
        val json: Json = Json {
            // Extra keys in stored payloads are ignored so older or newer payloads still decode.
            ignoreUnknownKeys = true
            // Default values are written so the stored payload carries every field.
            encodeDefaults = true
        }

        /**
         * Decodifica el payload como [T], o null si no es compatible/corrupto.
         */
        inline fun <reified T> decode(payload: JsonObject): T? =
            runCatching { json.decodeFromJsonElement<T>(payload) }.getOrNull()

        /** Codifica un valor a JSON para el campo `payload`. */
        inline fun <reified T> encode(value: T): JsonObject =
            json.encodeToJsonElement(value) as JsonObject
    }

    /** Borradores del artista, del más reciente al más antiguo. */
    suspend fun list(artistId: String): Result<List<UploadDraft>> = runCatchingDraft {
        client.from(TABLE).select(Columns.ALL) {
            filter { eq("artist_id", artistId) }
            order("updated_at", Order.DESCENDING)
        }.decodeList<UploadDraft>()
    }

    /**
     * Crea un borrador nuevo o actualiza el de [draftId]. Devuelve el borrador
     * persistido (con `id`). [title], [payload] y [coverPath] pueden ser null.
     */
    suspend fun save(
        draftId: String?,
        artistId: String,
        kind: String,
        title: String?,
        trackCount: Int,
        coverPath: String?,
        payload: JsonObject?,
    ): Result<UploadDraft> = runCatchingDraft {
        // Titles are trimmed and blank ones stored as null, e.g. "  Demo " becomes "Demo" and "
        // " becomes null.
        val cleanTitle = title?.trim()?.takeIf { it.isNotBlank() }
        if (draftId != null) {
            client.from(TABLE).update({
                set("kind", kind)
                set("title", cleanTitle)
                set("track_count", trackCount)
                set("cover_path", coverPath)
                // A null payload clears the stored value instead of leaving the previous one.
                if (payload == null) setToNull("payload")
                else set("payload", payload)
            }) {
                filter { eq("id", draftId) }
                // Asks for the updated row back; if no row has this id the list is empty and
                // first() throws, which becomes a failure.
                select()
            }.decodeList<UploadDraft>().first()
        } else {
            val rows = listOf(
                NewUploadDraft(
                    artistId = artistId,
                    kind = kind,
                    title = cleanTitle,
                    trackCount = trackCount,
                    coverPath = coverPath,
                    payload = payload,
                )
            )
            client.from(TABLE).insert(rows) {
                // Asks for the inserted row back so the caller gets the generated id.
                select()
            }.decodeList<UploadDraft>().first()
        }
    }

    /** Borra el borrador. */
    suspend fun delete(draftId: String): Result<Unit> = runCatchingDraft {
        client.from(TABLE).delete { filter { eq("id", draftId) } }
        Unit
    }

    // ----- util interno --------------------------------------------------------

    private inline fun <T> runCatchingDraft(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation keeps propagating instead of
            // being returned as a failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
}
