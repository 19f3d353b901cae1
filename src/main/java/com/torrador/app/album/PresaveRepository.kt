package com.torrador.app.album

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Count
import java.util.concurrent.CancellationException

/**
 * Acceso a datos de las preventas ("presave") de álbumes, guardadas en la tabla
 * `album_presaves` (una fila por album_id + user_id).
 */
class PresaveRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /**
     * ¿El usuario guardó la preventa de [albumId]? Una sola query; 0 filas → false.
     */
    suspend fun isPresaved(userId: String, albumId: String): Result<Boolean> = runCatchingPresave {
        val rows = client.from(TABLE).select(Columns.list("album_id", "user_id")) {
            filter { eq("user_id", userId); eq("album_id", albumId) }
        }.decodeList<PresaveRow>()
        // Any matching row counts as presaved, even if more than one exists.
        rows.isNotEmpty()
    }

    /**
     * De los [albumIds] ya listados, ¿cuáles guardó el usuario? UNA query con
     * `in(album_id, lista)` (sin N+1). Devuelve los ids guardados (los ausentes no
     * están). Lista vacía → conjunto vacío sin tocar la red.
     */
    suspend fun presavedAmong(
        userId: String,
        albumIds: Collection<String>,
    ): Result<Set<String>> = runCatchingPresave {
        if (albumIds.isEmpty()) {
            emptySet()
        } else {
            val rows = client.from(TABLE).select(Columns.list("album_id", "user_id")) {
                filter { eq("user_id", userId); isIn("album_id", albumIds.toList()) }
            }.decodeList<PresaveRow>()
            // toSet collapses duplicate rows for the same album into one id.
            rows.map { it.albumId }.toSet()
        }
    }

    /**
     * Conteo de preventas de un álbum. `Count.EXACT` → el total llega en la cabecera
     * `Content-Range`; sin total se devuelve 0.
     */
    suspend fun count(albumId: String): Result<Long> = runCatchingPresave {
        client.from(TABLE).select(Columns.list("album_id")) {
            filter { eq("album_id", albumId) }
            count(Count.EXACT)
        }.countOrNull() ?: 0L
    }

    /** Guarda la preventa insertando una fila [PresaveRow] para el usuario y el álbum. */
    suspend fun presave(userId: String, albumId: String): Result<Unit> = runCatchingPresave {
        // Plain insert, not upsert: a repeated presave for the same pair is not merged here, and
        // any error the table raises comes back as a failure.
        client.from(TABLE).insert(PresaveRow(albumId = albumId, userId = userId))
        // Explicit Unit so the block yields Result<Unit> rather than whatever insert returns.
        Unit
    }

    /** Quita la preventa borrando las filas que coinciden en user_id + album_id. */
    suspend fun remove(userId: String, albumId: String): Result<Unit> = runCatchingPresave {
        client.from(TABLE).delete {
            filter { eq("user_id", userId); eq("album_id", albumId) }
        }
        Unit
    }

    // Como runCatching, pero deja pasar la cancelación de la corrutina.
    private inline fun <T> runCatchingPresave(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrow cancellation so a cancelled coroutine stops here instead of being reported as a
        // failed Result.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "album_presaves"
    }
}
