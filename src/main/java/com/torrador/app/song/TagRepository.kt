package com.torrador.app.song

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Reads and writes song tags — a thin client over the song_tags table.
 *
 * Every tag passes through [normaliseOne] before it is written or matched.
 */
class TagRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    private inline fun <T> runCatchingTags(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation keeps propagating and is never reported as a
            // failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** Tags attached to one song. */
    suspend fun forSong(songId: String): Result<List<String>> = runCatchingTags {
        client.from(TABLE).select(columns = Columns.list("song_id", "tag")) {
            filter { eq("song_id", songId) }
        }.decodeList<SongTagRow>().map { it.tag }
    }

    /**
     * Tags for many songs at once, grouped by song id. Empty ids
     * short-circuit to an empty map without a request.
     */
    suspend fun forSongs(songIds: List<String>): Result<Map<String, List<String>>> =
        runCatchingTags {
            if (songIds.isEmpty()) return@runCatchingTags emptyMap()
            client.from(TABLE).select(columns = Columns.list("song_id", "tag")) {
                filter { isIn("song_id", songIds) }
            }.decodeList<SongTagRow>().groupBy({ it.songId }) { it.tag }
        }

    /**
     * Replaces a song's tags wholesale: delete-then-insert. Input is
     * normalised + de-duped + capped before the write.
     */
    suspend fun setForSong(songId: String, tags: List<String>): Result<Unit> =
        runCatchingTags {
            // The delete runs before the input is checked, so a list that normalises to nothing
            // clears the song's tags. The steps are separate requests, so if the insert fails, the
            // delete has already taken effect.
            client.from(TABLE).delete {
                filter { eq("song_id", songId) }
            }
            val clean = normalise(tags)
            if (clean.isNotEmpty()) {
                client.from(TABLE).insert(clean.map { SongTagRow(songId = songId, tag = it) })
            }
        }

    /** Tag suggestions for [prefix] via the suggest_tags RPC. */
    suspend fun suggest(prefix: String, limit: Int = 8): Result<List<TagSuggestion>> =
        runCatchingTags {
            client.postgrest.rpc(
                "suggest_tags",
                buildJsonObject {
                    put("p_prefix", prefix)
                    put("p_limit", limit)
                },
            ).decodeList<TagSuggestion>()
        }

    /**
     * Songs carrying [tag], matched on its normalised form (or the raw tag
     * when it doesn't normalise).
     */
    suspend fun songsWithTag(tag: String, limit: Long = 60): Result<List<SongWithArtist>> =
        runCatchingTags {
            val songIds = client.from(TABLE)
                .select(columns = Columns.list("song_id", "tag")) {
                    // A tag too short to normalise, such as "A", is matched as typed.
                    filter { eq("tag", normaliseOne(tag) ?: tag) }
                    // This caps the tag rows read, so at most this many song ids are looked up.
                    limit(limit)
                }
                .decodeList<SongTagRow>()
                .map { it.songId }
            // A failed song lookup is reported as a failure.
            if (songIds.isEmpty()) emptyList() else
                FeedRepository(client).songsByIds(songIds).getOrThrow()
        }

    companion object {
        private const val TABLE = "song_tags"
        const val MAX_TAGS = 5
        const val MAX_LENGTH = 24
        /**
         * Collapses the gaps left after filtering. For example, "  Lo-Fi   Hip!Hop " becomes
         * "lo-fi hiphop". Distinct runs after normalising, so "Rock" and " rock " count once
         * toward MAX_TAGS.
         */
        private val WHITESPACE = Regex("\\s+")

        /** Lowercase, trim, letters/digits and " -&+'" only, single-spaced, capped; null if shorter than 2. */
        fun normaliseOne(raw: String): String? = raw.lowercase()
            .trim()
            .filter { it.isLetterOrDigit() || it in " -&+'" }
            .replace(WHITESPACE, " ")
            .take(MAX_LENGTH)
            .trim()
            .takeIf { it.length >= 2 }

        /** The wire form: normalised, distinct, at most [MAX_TAGS]. */
        fun normalise(raw: List<String>): List<String> =
            raw.mapNotNull(::normaliseOne).distinct().take(MAX_TAGS)
    }
}
