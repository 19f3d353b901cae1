// The home, search and browse area's SQL functions for the replacement server: the weekly chart, trending
// playlists, playlist save counts and the ranked searches, each computed from the stored rows.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.time.Duration
import java.time.Instant

object HomeRpcs {
    fun register() {
        // The artist columns that search and the shelves read, with the defaults of the real table.
        StubServer.table("artist_profiles") {
            default("show_collaborators", true); default("show_social_links", true); default("show_location", true)
        }
        StubServer.rpc("top_songs_this_week") { call -> topSongsThisWeek(call.long("p_limit") ?: 20) }
        StubServer.rpc("trending_playlists") { call ->
            val since = Instant.now().minus(Duration.ofDays(call.long("p_days") ?: 14))
            val public = Db.rows("playlists").filter { it["is_private"].text != "true" }.mapNotNull { it["id"].text }.toSet()
            saveCounts(Db.rows("playlist_saves").filter { (at(it["created_at"]) ?: Instant.MIN) >= since && it["playlist_id"].text in public })
                .take((call.long("p_limit") ?: 12).toInt())
                .let { rows -> JsonArray(rows.map { (id, n) -> obj("playlist_id" to id, "saves" to n) }) }
        }
        StubServer.rpc("playlist_save_counts") { call ->
            val ids = (call.params["p_playlist_ids"] as? JsonArray).orEmpty().mapNotNull { it.text }.toSet()
            JsonArray(saveCounts(Db.rows("playlist_saves").filter { it["playlist_id"].text in ids })
                .map { (id, n) -> obj("playlist_id" to id, "saves" to n) })
        }
        StubServer.rpc("search_song_ids") { call -> ranked(call, Db.rows("songs"), "title") { it["play_count"].long() } }
        StubServer.rpc("search_artist_ids") { call -> ranked(call, Db.rows("artist_profiles"), "artist_name") { it["follower_count"].long() } }
        StubServer.rpc("search_album_ids") { call -> ranked(call, Db.rows("albums"), "title") { 0L } }
    }

    private fun RpcCall.long(name: String): Long? = (params[name] as? JsonPrimitive)?.longOrNull
    private fun JsonElement?.long(): Long = (this as? JsonPrimitive)?.longOrNull ?: 0L
    private fun at(v: JsonElement?): Instant? = v.text?.let { runCatching { Instant.parse(it) }.getOrNull() }

    /** Saves per playlist, most first. */
    private fun saveCounts(saves: List<JsonObject>): List<Pair<String, Int>> =
        saves.mapNotNull { it["playlist_id"].text }.groupingBy { it }.eachCount().entries
            .sortedByDescending { it.value }.map { it.key to it.value }

    /**
     * Plays per song over the last seven days, most first, each with its rank in the seven days
     * before (null when it was not played then).
     */
    private fun topSongsThisWeek(limit: Long): JsonArray {
        val now = Instant.now()
        val events = Db.rows("listening_events")
        fun ranking(from: Instant, to: Instant) = events
            .filter { e -> at(e["listened_at"])?.let { it >= from && it < to } == true }
            .mapNotNull { it["song_id"].text }.groupingBy { it }.eachCount().entries
            .sortedByDescending { it.value }.map { it.key to it.value }
        val week = ranking(now.minus(Duration.ofDays(7)), now.plusSeconds(1))
        val before = ranking(now.minus(Duration.ofDays(14)), now.minus(Duration.ofDays(7)))
            .mapIndexed { i, (id, _) -> id to i + 1 }.toMap()
        return JsonArray(week.take(limit.toInt()).map { (id, plays) ->
            obj("song_id" to id, "weekly_plays" to plays, "previous_rank" to before[id])
        })
    }

    /**
     * Ids of [rows] whose [column] holds every word of p_query (any case): names that start with
     * the query first, then by [weight], at most p_limit.
     */
    private fun ranked(call: RpcCall, rows: List<JsonObject>, column: String, weight: (JsonObject) -> Long): JsonArray {
        val query = call.str("p_query").orEmpty().trim().lowercase()
        val words = query.split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return JsonArray(emptyList())
        return JsonArray(rows
            .filter { row -> row[column].text.orEmpty().lowercase().let { name -> words.all { it in name } } }
            .sortedWith(compareBy<JsonObject> { !it[column].text.orEmpty().lowercase().startsWith(query) }.thenByDescending(weight))
            .take((call.long("p_limit") ?: 20).toInt())
            .mapNotNull { it["id"].text }
            .map(::JsonPrimitive))
    }
}
