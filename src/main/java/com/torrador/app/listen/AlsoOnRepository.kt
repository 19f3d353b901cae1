package com.torrador.app.listen

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import java.util.concurrent.CancellationException

/**
 * Reads and writes the "also on other sites" links. Writing an artist's links is a single RPC
 * (`save_listen_links`); the song and album links are direct updates of the `also_on` column.
 */
class AlsoOnRepository(private val client: SupabaseClient = SupabaseModule.client) {

    /** A song's own links, falling back to its album's when the song has none. Null when neither. */
    suspend fun forSong(songId: String, albumId: String?): Map<String, String>? {
        // An empty own map counts as no links and falls through to the album.
        read("songs", songId)?.let { own ->
            if (own.isNotEmpty()) return own
        }
        // Without an album there is nothing to fall back to.
        val albumId = albumId ?: return null
        return read("albums", albumId)?.takeIf { it.isNotEmpty() }
    }

    /** The song's own links, without the album fallback. */
    suspend fun ownForSong(songId: String): Map<String, String>? = read("songs", songId)

    suspend fun forAlbum(albumId: String): Map<String, String>? =
        read("albums", albumId)?.takeIf { it.isNotEmpty() }

    suspend fun forArtist(artistId: String): Map<String, String>? = quietly {
        client.from("artist_profiles")
            .select(Columns.list("listen_links")) { filter { eq("id", artistId) } }
            .decodeList<ArtistLinks>().firstOrNull()?.links
    }?.takeIf { it.isNotEmpty() }

    /** The listen links of the artist profile owned by the given user, or null when it cannot be read. */
    suspend fun forOwner(userId: String): Map<String, String>? = quietly {
        // Unlike forArtist, an empty map is returned as is, not turned into null.
        client.from("artist_profiles")
            .select(Columns.list("listen_links")) { filter { eq("user_id", userId) } }
            .decodeList<ArtistLinks>().firstOrNull()?.links
    }

    /**
     * Saves a song's or album's links; a null or empty map clears them. Returns the failure
     * instead of throwing, also when no row was updated.
     */
    suspend fun setFor(table: String, id: String, links: Map<String, String>?): Result<Unit> = attempt {
        val updated = client.from(table).update(
            buildJsonObject {
                // Clearing stores a JSON null, not an empty object, so readers see null.
                if (links.isNullOrEmpty()) put("also_on", JsonNull)
                else put("also_on", JsonObject(links.mapValues { JsonPrimitive(it.value) }))
            },
        ) {
            filter { eq("id", id) }
            // Without select, the update returns no rows, so the check below would always fail
            // even when the save succeeded.
            select(Columns.list("id"))
        }.decodeList<IdRow>()
        // Zero matched rows means nothing changed, so it is reported as a failure rather than a
        // silent success.
        check(updated.isNotEmpty()) { "Nothing was saved." }
    }

    /** Saves the artist's own links through the `save_listen_links` RPC; null is sent as an empty map. */
    suspend fun setForArtist(links: Map<String, String>?): Result<Unit> = attempt {
        client.postgrest.rpc(
            function = "save_listen_links",
            parameters = buildJsonObject {
                // Null becomes {} here; unlike setFor, this never sends a JSON null.
                put("p_links", JsonObject((links ?: emptyMap()).mapValues { JsonPrimitive(it.value) }))
            },
        )
    }

    /** The `also_on` map of one row, or null. Null also when the row cannot be read. */
    private suspend fun read(table: String, id: String): Map<String, String>? = quietly {
        client.from(table)
            .select(Columns.list("also_on")) { filter { eq("id", id) } }
            .decodeList<SongLinks>().firstOrNull()?.alsoOn
    }

    /**
     * The null default lets a row whose column is null or absent still decode.
     */
    @Serializable
    private data class SongLinks(@SerialName("also_on") val alsoOn: Map<String, String>? = null)

    @Serializable
    private data class ArtistLinks(
        @SerialName("listen_links") val links: Map<String, String>? = null,
    )

    @Serializable
    private data class IdRow(val id: String)

    /** A failed read yields null; cancellation still propagates. */
    private inline fun <T> quietly(block: () -> T): T? =
        try {
            block()
        } catch (exception: CancellationException) {
            // Rethrown so coroutine cancellation is never turned into a null result.
            throw exception
        } catch (_: Exception) {
            null
        }

    private inline fun attempt(block: () -> Unit): Result<Unit> =
        try {
            block()
            Result.success(Unit)
        } catch (exception: CancellationException) {
            // Rethrown so coroutine cancellation stops the caller instead of becoming a failed
            // Result.
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
}
