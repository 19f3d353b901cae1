package com.torrador.app.song

import com.torrador.app.data.remote.inRankOrder
import com.torrador.app.data.remote.rankedSearchIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

class FeedRepository(private val client: SupabaseClient) {

    /**
     * Searches songs through the ranked `search_song_ids` RPC, falling back to a title match
     * when no ranked ids are available, and appends songs tagged with the query.
     * If the first attempt fails on a missing schema, the search runs once more.
     */
    suspend fun searchSongs(query: String): Result<List<SongWithArtist>> {
        try {
            val term = query.trim()
            val ids = client.rankedSearchIds("search_song_ids", term, 50)
            val rows = if (ids == null) {
                // No ranked ids: plain title match, newest first
                client.from("songs")
                    .select(SONG_WITH_ARTIST) {
                        filter { ilike("title", "%$term%") }
                        order("created_at", Order.DESCENDING)
                        limit(50)
                    }
                    .decodeList<SongWithArtist>()
            } else if (ids.isEmpty()) {
                // An empty id list means the ranked search matched nothing, so no songs query is
                // sent.
                emptyList()
            } else {
                val rows = client.from("songs")
                    .select(SONG_WITH_ARTIST) {
                        filter { isIn("id", ids) }
                    }
                    .decodeList<SongWithArtist>()
                // The isIn query does not keep the RPC's ranking, so rows are reordered to match
                // the order of ids.
                rows.inRankOrder(ids) { it.id }
            }
            // Merge songs tagged with this term onto the text-match results (both paths above)
            // — dedupe by id so a song that matches both appears once.
            val tagged = TagRepository(client).songsWithTag(term, limit = 50).getOrDefault(emptyList())
            // seen.add returns false for ids already present, so ranked order comes first and the
            // result holds at most 100 songs.
            val seen = rows.mapTo(LinkedHashSet()) { it.id }
            return Result.success(rows + tagged.filter { seen.add(it.id) })
        } catch (e: CancellationException) {
            // Cancellation must propagate so the coroutine stops; catching it below would turn it
            // into an ordinary failure result.
            throw e
        } catch (e: Exception) {
            // Only a failure that noteMissingSchema accepts earns the single retry; any other
            // error is returned as is.
            if (!noteMissingSchema(e)) return Result.failure(e)
            // Missing schema was noted: run the same search again
            try {
                val term = query.trim()
                val ids = client.rankedSearchIds("search_song_ids", term, 50)
                val rows = if (ids == null) {
                    client.from("songs")
                        .select(SONG_WITH_ARTIST) {
                            filter { ilike("title", "%$term%") }
                            order("created_at", Order.DESCENDING)
                            limit(50)
                        }
                        .decodeList<SongWithArtist>()
                } else if (ids.isEmpty()) {
                    emptyList()
                } else {
                    val rows = client.from("songs")
                        .select(SONG_WITH_ARTIST) {
                            filter { isIn("id", ids) }
                        }
                        .decodeList<SongWithArtist>()
                    rows.inRankOrder(ids) { it.id }
                }
                // Merge tagged songs on this path too, deduplicated by id.
                val tagged = TagRepository(client).songsWithTag(term, limit = 50).getOrDefault(emptyList())
                val seen = rows.mapTo(LinkedHashSet()) { it.id }
                return Result.success(rows + tagged.filter { seen.add(it.id) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The retry fails for good here; there is no third attempt.
                return Result.failure(e)
            }
        }
    }
}
