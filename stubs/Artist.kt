// The artist-page, follow and block parts of the replacement server: the block RPCs, mutual followers and the
// public listener RPCs, each computed from the stored rows.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.time.Instant

object ArtistRpcs {
    fun register() {
        // The page's display switches default to on, as the artist's About settings do.
        StubServer.table("artist_profiles") {
            default("show_collaborators", true); default("show_social_links", true); default("show_location", true)
        }
        // Like a trigger on follows: after each commit an artist's follower_count is its number of follow rows.
        val publish = Db.onCommit
        Db.onCommit = { changes ->
            publish(changes)
            changes.filter { it.table == "follows" }.mapNotNull { (it.record ?: it.old)?.get("artist_id").text }.toSet().forEach { artistId ->
                val count = Db.rows("follows").count { it["artist_id"].text == artistId }
                Db.update("artist_profiles", obj("follower_count" to count)) { it["id"].text == artistId }
            }
        }
        StubServer.rpc("block_user") { call ->
            val me = call.user()
            val other = call.str("p_user") ?: throw pgError(400, "22023", "p_user is required")
            if (other == me) throw pgError(400, "P0001", "You can't block yourself")
            Db.insert("blocks", obj("blocker_id" to me, "blocked_id" to other), me, conflict = listOf("blocker_id", "blocked_id"), ignore = true)
            null
        }
        StubServer.rpc("unblock_user") { call ->
            val me = call.user()
            val other = call.str("p_user")
            Db.delete("blocks") { it["blocker_id"].text == me && it["blocked_id"].text == other }
            null
        }
        StubServer.rpc("blocked_accounts") { call ->
            val me = call.user()
            JsonArray(Db.rows("blocks").filter { it["blocker_id"].text == me }.sortedByDescending { it["created_at"].text }.map { block ->
                val uid = block["blocked_id"].text
                val profile = Db.rows("profiles").firstOrNull { it["id"].text == uid }
                val artist = Db.rows("artist_profiles").firstOrNull { it["user_id"].text == uid }
                obj(
                    "user_id" to uid, "artist_id" to artist?.get("id"),
                    "name" to (artist?.get("artist_name").text ?: profile?.get("username").text ?: ""),
                    "username" to profile?.get("username"),
                    "avatar_path" to (artist?.get("avatar_path") ?: profile?.get("avatar_path")),
                    "blocked_at" to block["created_at"],
                )
            })
        }
        // Followers of the artist whom the caller follows too (by their own artist page), as artist rows.
        StubServer.rpc("mutual_followers") { call ->
            val me = call.user()
            val artistId = call.str("p_artist_id")
            val limit = call.params["p_limit"]?.jsonPrimitive?.intOrNull ?: 8
            val follows = Db.rows("follows")
            val followers = follows.filter { it["artist_id"].text == artistId }.mapNotNull { it["follower_user_id"].text }.toSet() - me
            val mine = follows.filter { it["follower_user_id"].text == me }.mapNotNull { it["artist_id"].text }.toSet()
            JsonArray(Db.rows("artist_profiles").filter { it["user_id"].text in followers && it["id"].text in mine }.take(limit))
        }
        StubServer.rpc("listener_stats") { call ->
            val uid = call.str("p_user_id")
            val profile = Db.rows("profiles").firstOrNull { it["id"].text == uid } ?: return@rpc null
            val shows = profile["shows_listening"].text != "false" || uid == call.uid
            val rank = Db.rows("profiles").count { (it["created_at"].text ?: "") < (profile["created_at"].text ?: "") } + 1
            if (!shows) return@rpc obj("shows_listening" to false, "member_since" to profile["created_at"], "signup_rank" to rank)
            val plays = playsOf(uid)
            val weekAgo = Instant.now().minusSeconds(7 * 24 * 3600).toString()
            val minutes = plays.filter { (it.first["listened_at"].text ?: "") >= weekAgo }.sumOf { durationMs(it.second) } / 60_000
            val genres = plays.mapNotNull { it.second?.get("genre").text }.groupingBy { it }.eachCount()
                .entries.sortedByDescending { it.value }.take(6).map { obj("genre" to it.key, "plays" to it.value) }
            obj(
                "shows_listening" to true, "member_since" to profile["created_at"], "signup_rank" to rank,
                "minutes_this_week" to minutes, "top_genres" to genres, "top_artist_id" to topArtists(uid).firstOrNull()?.get("artist_id"),
            )
        }
        StubServer.rpc("top_artists_public") { call ->
            val uid = call.str("p_user_id")
            val limit = call.params["p_limit"]?.jsonPrimitive?.intOrNull ?: 10
            if (!showsListening(uid, call.uid)) return@rpc JsonArray(emptyList())
            JsonArray(topArtists(uid).take(limit))
        }
        StubServer.rpc("recent_plays_public") { call ->
            val uid = call.str("p_user_id")
            val limit = call.params["p_limit"]?.jsonPrimitive?.intOrNull ?: 8
            val profile = Db.rows("profiles").firstOrNull { it["id"].text == uid }
            if (uid != call.uid && profile?.get("shows_recent_plays").text != "true") return@rpc JsonArray(emptyList())
            JsonArray(Db.rows("listening_events").filter { it["user_id"].text == uid }
                .sortedByDescending { it["listened_at"].text }.take(limit)
                .map { obj("song_id" to it["song_id"], "listened_at" to it["listened_at"]) })
        }
    }

    private fun showsListening(uid: String?, caller: String?) =
        uid == caller || Db.rows("profiles").firstOrNull { it["id"].text == uid }?.get("shows_listening").text != "false"

    /** The user's listening events, each with its song row (null once the song is gone). */
    private fun playsOf(uid: String?): List<Pair<JsonObject, JsonObject?>> {
        val songs = Db.rows("songs").associateBy { it["id"].text }
        return Db.rows("listening_events").filter { it["user_id"].text == uid }.map { it to songs[it["song_id"].text] }
    }

    private fun durationMs(song: JsonObject?) = song?.get("duration_ms").text?.toLongOrNull() ?: 0L

    /** Artists by the user's plays, most played first: {artist_id, plays, minutes}. */
    private fun topArtists(uid: String?): List<JsonObject> =
        playsOf(uid).filter { it.second?.get("artist_id").text != null }.groupBy { it.second!!["artist_id"].text!! }
            .map { (artist, plays) -> Triple(artist, plays.size, plays.sumOf { durationMs(it.second) } / 60_000) }
            .sortedByDescending { it.second }
            .map { obj("artist_id" to it.first, "plays" to it.second, "minutes" to it.third) }
}
