// The own profile's part of the replacement server: username availability, verification applications, the
// backgrounds entitlement, the profile link (handle), the artist's About section, collaborators and "also on"
// links, each computed from the stored rows. Tables (verification_requests, favourite_*, backgrounds) are in
// Schema; the profile's founding_number is set when the account is created.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.time.Instant
import java.time.temporal.ChronoUnit

object ProfileRpcs {
    /** A handle may change once in this many days. */
    private const val HANDLE_COOLDOWN_DAYS = 14L

    /** Addresses the site itself uses, never handed out as handles. */
    private val reservedHandles = setOf("admin", "api", "app", "help", "login", "settings", "support", "soundhall")

    fun register() {
        StubServer.rpc("username_available") { call ->
            val name = call.str("p_username")?.trim().orEmpty()
            j(Db.rows("profiles").none { it["id"].text != call.uid && it["username"].text.equals(name, ignoreCase = true) })
        }
        // One request per user: a new one (or one after a decline) goes in pending; pending or approved refuse.
        StubServer.rpc("apply_for_verification") { call ->
            val uid = call.user()
            val current = Db.rows("verification_requests").firstOrNull { it["user_id"].text == uid }
            when (current?.get("status").text) {
                "pending" -> throw pgError(400, "P0001", "Your application is already being reviewed.")
                "approved" -> throw pgError(400, "P0001", "Your account is already verified.")
            }
            Db.insert(
                "verification_requests",
                obj("user_id" to uid, "status" to "pending", "message" to call.str("p_message"),
                    "decision_note" to null, "decided_at" to null, "created_at" to now()),
                uid, conflict = listOf("user_id"),
            )
            null
        }
        // Premium backgrounds come with a premium or staff account.
        StubServer.rpc("can_use_backgrounds") { call ->
            val profile = Db.rows("profiles").firstOrNull { it["id"].text == call.uid }
            j(profile?.get("is_premium").text == "true" || profile?.get("is_staff").text == "true")
        }
        StubServer.rpc("my_handle") { call ->
            val profile = Db.rows("profiles").firstOrNull { it["id"].text == call.user() } ?: return@rpc null
            obj("handle" to handleOf(profile), "next_change_at" to nextChangeAt(profile))
        }
        StubServer.rpc("handle_status") { call -> j(statusOf(call.str("p_handle").orEmpty(), call.uid)) }
        StubServer.rpc("set_my_handle") { call ->
            val uid = call.user()
            val handle = call.str("p_handle")?.trim()?.lowercase().orEmpty()
            val profile = Db.rows("profiles").first { it["id"].text == uid }
            if (handle == handleOf(profile)) return@rpc j(handle)
            nextChangeAt(profile)?.let { throw pgError(400, "P0001", "You can change your link again on ${it.take(10)}.") }
            when (statusOf(handle, uid)) {
                "taken" -> throw pgError(409, "23505", "That link is taken.")
                "reserved" -> throw pgError(400, "P0001", "That link is reserved.")
                "invalid" -> throw pgError(400, "22023", "That link is not valid.")
            }
            Db.update("profiles", obj("handle" to handle, "handle_changed_at" to now())) { it["id"].text == uid }
            j(handle)
        }
        // The caller's own artist row; answers the updated row as a list.
        StubServer.rpc("update_artist_about") { call ->
            val uid = call.user()
            val p = call.params
            val patch = obj(
                "about_text" to p["p_about_text"], "about_photo_path" to p["p_about_photo_path"], "location" to p["p_location"],
                "show_collaborators" to p["p_show_collaborators"], "show_social_links" to p["p_show_social_links"],
                "show_location" to p["p_show_location"],
            )
            JsonArray(Db.update("artist_profiles", patch) { it["user_id"].text == uid })
        }
        // Artists sharing tracks with the given one (as lead or featured), most shared tracks first.
        StubServer.rpc("artist_collaborators") { call ->
            val artistId = call.str("p_artist_id")
            val limit = call.params["p_limit"]?.jsonPrimitive?.intOrNull ?: 12
            val features = Db.rows("song_features").filter { it["status"].text != "declined" }
            val leadOf = Db.rows("songs").associate { it["id"].text to it["artist_id"].text }
            val credits = features.map { it["song_id"].text to it["artist_id"].text } + leadOf.map { it.key to it.value }
            val bySong = credits.groupBy({ it.first }, { it.second })
            val shared = bySong.values.filter { artistId in it }.flatMap { it.toSet() - artistId }.filterNotNull()
                .groupingBy { it }.eachCount()
            val artists = Db.rows("artist_profiles").associateBy { it["id"].text }
            JsonArray(shared.entries.sortedByDescending { it.value }.mapNotNull { (id, count) ->
                val a = artists[id] ?: return@mapNotNull null
                obj("id" to id, "user_id" to a["user_id"], "artist_name" to a["artist_name"], "avatar_path" to a["avatar_path"],
                    "follower_count" to (a["follower_count"] ?: j(0)), "track_count" to count)
            }.take(limit))
        }
        StubServer.rpc("save_listen_links") { call ->
            val uid = call.user()
            val links = call.params["p_links"] as? JsonObject ?: JsonObject(emptyMap())
            Db.update("artist_profiles", obj("listen_links" to links)) { it["user_id"].text == uid }
            null
        }
    }

    /** The stored handle, else the one the account starts with: its username in lower case. */
    private fun handleOf(profile: JsonObject): String =
        profile["handle"].text ?: profile["username"].text.orEmpty().lowercase().replace(Regex("[^a-z0-9_-]"), "")

    /** When the handle may change again, while the last change is under [HANDLE_COOLDOWN_DAYS] old. */
    private fun nextChangeAt(profile: JsonObject): String? =
        profile["handle_changed_at"].text?.let { Instant.parse(it).plus(HANDLE_COOLDOWN_DAYS, ChronoUnit.DAYS) }
            ?.takeIf { it.isAfter(Instant.now()) }?.toString()

    private fun statusOf(handle: String, caller: String?): String = when {
        !handle.matches(Regex("[a-z0-9_-]{3,30}")) -> "invalid"
        handle in reservedHandles -> "reserved"
        Db.rows("profiles").any { it["id"].text != caller && handleOf(it) == handle } -> "taken"
        else -> "ok"
    }
}
