package com.torrador.app.lyrics

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.time.Instant
import java.util.concurrent.CancellationException

/**
 * Talks to Supabase for the `song_lyrics` table.
 */
class LyricsRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /**
     * The lyrics for [songId]: a successful null means nobody has added any.
     *
     * Cancellation is rethrown untouched rather than reported as a failure.
     */
    suspend fun forSong(songId: String): Result<Lyrics?> = runCatchingLyrics {
        client
            .from(TABLE)
            .select {
                filter { eq("song_id", songId) }
            }
            .decodeList<LyricsRow>()
            .firstOrNull()
            ?.let(Lyrics::from)
    }

    /**
     * Adds lyrics to [songId], replacing any already there.
     *
     * [content] is normalized before anything is checked, so the limits apply to what
     * is actually stored rather than to a string with its junk still in it.
     *
     * [lineTimes] is the line-aligned sync map, or null to store the words without it.
     * It has to have one entry per line of the normalized words; a mismatch is refused
     * rather than saved.
     */
    suspend fun save(
        songId: String,
        content: String,
        lineTimes: List<Int>?,
        userId: String,
    ): Result<Lyrics> = runCatchingLyrics {
        val clean = Lyrics.normalize(content)
        // A failed require throws IllegalArgumentException, which the wrapper returns as a failure
        // carrying this message.
        require(clean.isNotEmpty()) { "There are no words to save." }
        require(clean.length <= MAX_LENGTH) { "That is longer than lyrics can be here." }
        // A non-empty string split on "\n" yields one more piece than it has newlines, so
        // "a\nb\nc" counts 3 lines and needs 3 line times.
        val lineCount = clean.split("\n").size
        require(lineCount <= MAX_LINES) { "That is more lines than a track can have." }
        require(lineTimes == null || lineTimes.size == lineCount) {
            "Those timings do not match the words. Sync the track again."
        }

        // Upsert, so an existing row is replaced by what is saved now.
        val row = client
            .from(TABLE)
            .upsert(
                LyricsUpsert(
                    songId,
                    clean,
                    lineTimes,
                    userId,
                    nowIso(),
                ),
            ) {
                // Without select() the upsert returns no row, so first() would throw and an actual
                // save would come back as a failure.
                select()
            }
            .decodeList<LyricsRow>()
            .first()
        Lyrics.from(row)
    }

    /**
     * Removes the lyrics for [songId].
     */
    suspend fun delete(songId: String): Result<Unit> = runCatchingLyrics {
        client.from(TABLE).delete { filter { eq("song_id", songId) } }
        Unit
    }

    /**
     * Instant.toString gives ISO-8601 in UTC, ending in "Z".
     */
    private fun nowIso(): String = Instant.now().toString()

    /** Like [runCatching], but lets coroutine cancellation through. */
    private inline fun <T> runCatchingLyrics(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Exception) {
        Result.failure(failure)
    }

    private companion object {
        const val TABLE = "song_lyrics"

        /**
         * This is the length of the normalized text, counted in UTF-16 chars.
         */
        const val MAX_LENGTH = 10_000
        const val MAX_LINES = 400
    }
}
