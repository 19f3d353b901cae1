/*
 * Holds the serializable row types for feed posts and artist references, plus a repository that
 * loads artist summaries by id from the Supabase Postgrest table "artist_profiles". artistsByIds
 * filters that table by the given ids and reorders the decoded rows to follow the input order.
 * Coroutine cancellation is rethrown. Other errors come back as a failed Result, except an error
 * that noteMissingSchema matches, which gets one identical retry.
 */
package com.torrador.app.song

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException
import kotlinx.serialization.Serializable

@Serializable
data class FeedArtistRef(val id: String, val name: String, val image_url: String? = null)

@Serializable
enum class EpisodeType {
    original,
    non_original,
}

@Serializable
data class FeedPostRow(
    val id: String,
    val created_at: String,
    val episode_type: EpisodeType = EpisodeType.original,
    val attributions: List<Attribution> = emptyList(),
    val notes: String? = null,
    val cover_url: String? = null,
    val audio_url: String? = null,
    val n_likes: Int = 0,
    val n_comments: Int = 0,
    val artist: FeedArtistRef? = null,
)

class FeedRepository(private val client: SupabaseClient) {
    suspend fun artistsByIds(ids: List<String>): kotlin.Result<List<ArtistSummary>> {
        try {
            // An empty id list returns at once without querying, since an empty isIn filter is
            // pointless.
            if (ids.isEmpty()) return kotlin.Result.success(emptyList())
            return kotlin.Result.success(
                client.from("artist_profiles")
                    .select(columns = ARTIST_SEARCH_COLUMNS) {
                        filter { isIn("id", ids) }
                    }
                    .decodeList<ArtistSummary>()
                    .associateBy { it.id }
                    .let { byId -> ids.mapNotNull { byId[it] } }
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so the caller's coroutine still stops.
            throw e
        } catch (e: Exception) {
            if (!noteMissingSchema(e)) return kotlin.Result.failure(e)
            // A missing-schema error gets exactly one more attempt.
            try {
                if (ids.isEmpty()) return kotlin.Result.success(emptyList())
                return kotlin.Result.success(
                    client.from("artist_profiles")
                        .select(columns = ARTIST_SEARCH_COLUMNS) {
                            filter { isIn("id", ids) }
                        }
                        .decodeList<ArtistSummary>()
                        .associateBy { it.id }
                        .let { byId -> ids.mapNotNull { byId[it] } }
                )
            } catch (retryError: CancellationException) {
                throw retryError
            } catch (retryError: Exception) {
                // The retry's error is returned and the first error is dropped.
                return kotlin.Result.failure(retryError)
            }
        }
    }

    companion object {
        /**
         * The alias "artist" embeds the related artist_profiles row under the name that
         * FeedPostRow.artist decodes.
         */
        private const val POST_COLUMNS = "id, created_at, episode_type, attributions, notes, " +
            "cover_url, audio_url, n_likes, n_comments, " +
            "artist:artist_profiles(id, name, image_url)"
        val ARTIST_COLUMNS = "id, name, bio, music_genre, image_url, " +
            "background_image_url, n_subscribers, n_posts"

        // Slim columns for cards that show only id/name/image_url.
        val ARTIST_SEARCH_COLUMNS = Columns.raw("id, name, image_url")

        fun noteMissingSchema(error: Throwable): Boolean {
            // An error without a message never counts as missing schema.
            val message = error.message ?: return false
            return Regex("""(?i)(Could not find the table|relation .* does not exist|schema cache)""")
                .containsMatchIn(message)
        }
    }
}
