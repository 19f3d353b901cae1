// The library's part of the replacement server: playlist track order and the playlist save counts.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit

object LibraryRpcs {
    fun register() {
        // Track order: new rows go first unless the app gives their place.
        StubServer.table("playlist_songs") { default("position", 0) }

        StubServer.rpc("playlist_save_counts") { call ->
            val ids = (call.params["p_playlist_ids"] as? JsonArray).orEmpty().mapNotNull { it.text }.toSet()
            saveCounts(Db.rows("playlist_saves").filter { it["playlist_id"].text in ids })
                .map { (id, saves) -> obj("playlist_id" to id, "saves" to saves) }.let(::j)
        }

        // Public playlists most saved over the last p_days, at most p_limit.
        StubServer.rpc("trending_playlists") { call ->
            val days = call.str("p_days")?.toLong() ?: 14
            val limit = call.str("p_limit")?.toInt() ?: 12
            val since = Instant.now().minus(days, ChronoUnit.DAYS)
            val public = Db.rows("playlists").filter { it["is_private"].text != "true" }.mapNotNull { it["id"].text }.toSet()
            saveCounts(Db.rows("playlist_saves").filter { row ->
                row["playlist_id"].text in public && row["created_at"].text?.let { Instant.parse(it) }?.isAfter(since) == true
            }).entries.sortedByDescending { it.value }.take(limit)
                .map { (id, saves) -> obj("playlist_id" to id, "saves" to saves) }.let(::j)
        }
    }

    private fun saveCounts(rows: List<JsonObject>): Map<String, Int> =
        rows.mapNotNull { it["playlist_id"].text }.groupingBy { it }.eachCount()
}
