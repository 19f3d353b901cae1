// The creator studio's part of the replacement server: the credits offered on a song (offer_collabs, trusted
// artists accepted at once), tag suggestions, an album's running order, album save counts, an artist's insights
// and the caller's upload pause; and the columns the database keeps itself (like triggers, run on each commit):
// albums.track_count, awaiting_collab on songs and albums, songs.has_lyrics and has_synced_lyrics.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

object StudioRpcs {
    fun register() {
        StubServer.rpc("offer_collabs") { call -> offerCollabs(call); null }

        // Tags in use that start with p_prefix, most used first, at most p_limit.
        StubServer.rpc("suggest_tags") { call ->
            val prefix = call.str("p_prefix").orEmpty().trim().lowercase()
            val limit = call.str("p_limit")?.toInt() ?: 8
            Db.rows("song_tags").mapNotNull { it["tag"].text }.filter { it.startsWith(prefix) }
                .groupingBy { it }.eachCount().entries
                .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
                .take(limit).map { obj("tag" to it.key, "uses" to it.value) }.let(::j)
        }

        // The listed songs join the album in that order, numbered from 1; only the album's owner may.
        StubServer.rpc("set_album_track_order") { call ->
            val album = ownAlbum(call, call.str("p_album_id"))
            ids(call, "p_song_ids").forEachIndexed { index, songId ->
                Db.update("songs", obj("album_id" to album["id"], "track_number" to index + 1)) {
                    it["id"].text == songId && it["artist_id"].text == album["artist_id"].text
                }
            }
            null
        }

        StubServer.rpc("album_save_counts") { call ->
            val ids = ids(call, "p_album_ids").toSet()
            Db.rows("album_saves").mapNotNull { it["album_id"].text }.filter { it in ids }.groupingBy { it }.eachCount()
                .map { (id, saves) -> obj("album_id" to id, "saves" to saves) }.let(::j)
        }

        StubServer.rpc("artist_insights") { call -> insights(call.str("p_artist_id"), call.str("p_days")?.toLong() ?: 28) }

        // The latest end of a running strike on the caller's takedowns, or nothing when not paused.
        StubServer.rpc("my_upload_pause") { call ->
            val uid = call.user()
            val now = Instant.now()
            Db.rows("takedowns").filter { it["user_id"].text == uid && it["is_strike"].text == "true" }
                .mapNotNull { it["strike_ends_at"].text }.filter { Rest.instant(it)?.isAfter(now) == true }
                .maxByOrNull { Rest.instant(it)!! }?.let(::j)
        }

        val publish = Db.onCommit
        Db.onCommit = { changes ->
            publish(changes)
            if (changes.any { it.table in derivedFrom }) derive()
        }
    }

    private val derivedFrom = setOf("songs", "song_features", "song_lyrics", "albums")

    /**
     * Offers [p_artist_ids] as the song's featured artists, replacing the credits it had: a credit kept keeps
     * its answer, a new one is pending unless the artist always accepts the song's artist.
     */
    private fun offerCollabs(call: RpcCall) {
        val uid = call.user()
        val song = Db.rows("songs").firstOrNull { it["id"].text == call.str("p_song_id") }
            ?: throw pgError(400, "P0001", "song not found")
        val songId = song["id"].text
        val owner = Db.rows("artist_profiles").firstOrNull { it["id"].text == song["artist_id"].text }?.get("user_id").text
        if (owner != uid) throw pgError(403, "42501", "only the song's artist can credit artists on it")
        val artistIds = ids(call, "p_artist_ids").distinct()
        Db.delete("song_features") { it["song_id"].text == songId && it["artist_id"].text !in artistIds }
        artistIds.forEachIndexed { position, artistId ->
            val credited = { row: JsonObject -> row["song_id"].text == songId && row["artist_id"].text == artistId }
            if (Db.rows("song_features").any(credited)) {
                Db.update("song_features", obj("position" to position), credited)
            } else {
                val featuredUser = Db.rows("artist_profiles").firstOrNull { it["id"].text == artistId }?.get("user_id").text
                val trusted = Db.rows("collab_auto_accept").any { it["user_id"].text == featuredUser && it["artist_id"].text == song["artist_id"].text }
                Db.insert(
                    "song_features",
                    obj("song_id" to songId, "artist_id" to artistId, "position" to position, "status" to if (trusted) "accepted" else "pending"),
                    uid,
                )
            }
        }
    }

    /** Plays, likes and new followers of the artist over the last [days] and the window before, with daily plays. */
    private fun insights(artistId: String?, days: Long): JsonObject {
        val songIds = Db.rows("songs").filter { it["artist_id"].text == artistId }.mapNotNull { it["id"].text }.toSet()
        val today = Instant.now().atZone(ZoneOffset.UTC).toLocalDate()
        val from = today.minusDays(days - 1)
        val before = from.minusDays(days)
        fun dayOf(row: JsonObject, col: String) = row[col].text?.let(Rest::instant)?.atZone(ZoneOffset.UTC)?.toLocalDate()
        fun count(rows: List<JsonObject>, col: String, start: java.time.LocalDate, end: java.time.LocalDate) =
            rows.count { r -> dayOf(r, col)?.let { !it.isBefore(start) && !it.isAfter(end) } == true }
        val plays = Db.rows("listening_events").filter { it["song_id"].text in songIds }
        val likes = Db.rows("likes").filter { it["song_id"].text in songIds }
        val follows = Db.rows("follows").filter { it["artist_id"].text == artistId }
        val dayBefore = from.minusDays(1)
        return obj(
            "days" to days, "from" to from.toString(),
            "plays" to count(plays, "listened_at", from, today), "plays_before" to count(plays, "listened_at", before, dayBefore),
            "likes" to count(likes, "created_at", from, today), "likes_before" to count(likes, "created_at", before, dayBefore),
            "followers" to count(follows, "created_at", from, today), "followers_before" to count(follows, "created_at", before, dayBefore),
            "series" to (0 until days).map { from.plusDays(it) }
                .map { day -> obj("day" to day.toString(), "plays" to count(plays, "listened_at", day, day)) },
        )
    }

    /** Sets each derived column that no longer matches the rows it comes from. */
    private fun derive() = Db.tx {
        val features = Db.rows("song_features")
        val lyrics = Db.rows("song_lyrics").associateBy { it["song_id"].text }
        for (song in Db.rows("songs")) {
            val id = song["id"].text
            val words = lyrics[id]
            val want = obj(
                "awaiting_collab" to features.any { it["song_id"].text == id && it["status"].text == "pending" },
                "has_lyrics" to (words?.get("content").text?.isNotBlank() == true),
                "has_synced_lyrics" to (words?.get("line_times").let { it != null && it !is JsonNull }),
            )
            if (want.any { (k, v) -> song[k] != v }) Db.update("songs", want) { it["id"].text == id }
        }
        val songs = Db.rows("songs")
        for (album in Db.rows("albums")) {
            val id = album["id"].text
            val tracks = songs.filter { it["album_id"].text == id }
            val want = obj("track_count" to tracks.size, "awaiting_collab" to tracks.any { it["awaiting_collab"].text == "true" })
            if (want.any { (k, v) -> album[k] != v }) Db.update("albums", want) { it["id"].text == id }
        }
    }

    private fun ids(call: RpcCall, name: String) = (call.params[name] as? JsonArray).orEmpty().mapNotNull { it.text }

    private fun ownAlbum(call: RpcCall, albumId: String?): JsonObject {
        val uid = call.user()
        val album = Db.rows("albums").firstOrNull { it["id"].text == albumId } ?: throw pgError(400, "P0001", "album not found")
        val owner = Db.rows("artist_profiles").firstOrNull { it["id"].text == album["artist_id"].text }?.get("user_id").text
        if (owner != uid) throw pgError(403, "42501", "only the album's artist can order its tracks")
        return album
    }
}
