/*
 * Fetches the newest changelog release from Supabase, either whole with its entries or as just its
 * id, and turns storage paths of entry images into public URLs. Both queries sort by released_on,
 * then by created_at, both descending, and keep one row, so latest and latestId pick the same
 * release. Each query runs inside runCatchingRelease, which wraps the outcome in a Result.
 */
package com.torrador.app.changelog

import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.storage.ImageStorage
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException
import kotlinx.serialization.Serializable

/**
 * Reads the app changelog from Supabase.
 * Each call returns a [Result] with payload data or a cause.
 */
class ReleaseRepository(
    private val client: SupabaseClient = SupabaseModule.client,
    private val storage: ImageStorage = ImageStorage("release-media"),
) {
    /** Newest release with its entries, or `null` if there is none. */
    suspend fun latest(): Result<AppRelease?> = runCatchingRelease {
        client.from(RELEASES)
            .select(columns = Columns.raw(WITH_ENTRIES)) {
                order("released_on", Order.DESCENDING)
                // created_at decides between releases that share the same released_on value.
                order("created_at", Order.DESCENDING)
                limit(1)
            }.decodeList<AppRelease>().firstOrNull()
    }

    /** Id of the newest release, or `null` if there is none. */
    suspend fun latestId(): Result<String?> = runCatchingRelease {
        client.from(RELEASES)
            .select(columns = Columns.list("id")) {
                order("released_on", Order.DESCENDING)
                order("created_at", Order.DESCENDING)
                limit(1)
            }.decodeList<ReleaseId>().firstOrNull()?.id
    }

    fun imageUrl(path: String): String = storage.publicUrl(path)

    /**
     * Decodes only the id column selected by latestId.
     */
    @Serializable
    private data class ReleaseId(val id: String)

    private inline fun <T> runCatchingRelease(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    private companion object {
        const val RELEASES = "app_releases"
        /**
         * Embeds the related app_release_entries rows through the named foreign key, so each
         * release decodes with those six entry columns.
         */
        const val WITH_ENTRIES =
            "*, app_release_entries!app_release_entries_release_id_fkey" +
                "(id, kind, title, body, image_path, position)"
    }
}
