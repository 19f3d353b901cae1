// The settings area's server side for the app's tests and start: the activity heartbeat, whether the account
// already answered the feedback prompt, and the blocked-accounts list with block / unblock over `blocks`.
// The feedback, how_found and app_releases / app_release_entries tables are declared in Schema.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray

object SettingsRpcs {
    fun register() {
        // The heartbeat stamps the caller's profile with the time and the platform it came from.
        StubServer.rpc("touch_activity") { call ->
            val uid = call.user()
            Db.update("profiles", obj("last_active_at" to now(), "last_platform" to call.str("p_platform"))) { it["id"].text == uid }
            null
        }
        // Settled: the account sent a rating, or declined to be asked.
        StubServer.rpc("feedback_settled") { call ->
            val uid = call.user()
            val rated = Db.rows("feedback").any { it["user_id"].text == uid && it["rating"].text != null }
            val declined = Db.rows("profiles").any { it["id"].text == uid && it["feedback_declined_at"].text != null }
            j(rated || declined)
        }
        // The caller's blocks, newest first, with the blocked account's artist name (else username) and avatar.
        StubServer.rpc("blocked_accounts") { call ->
            val uid = call.user()
            JsonArray(Db.rows("blocks").filter { it["blocker_id"].text == uid }.sortedByDescending { it["created_at"].text }.map { block ->
                val id = block["blocked_id"].text
                val profile = Db.rows("profiles").firstOrNull { it["id"].text == id }
                val artist = Db.rows("artist_profiles").firstOrNull { it["user_id"].text == id }
                obj(
                    "user_id" to id, "artist_id" to artist?.get("id"),
                    "name" to (artist?.get("artist_name").text ?: profile?.get("username").text ?: ""),
                    "username" to profile?.get("username"),
                    "avatar_path" to (artist?.get("avatar_path").text ?: profile?.get("avatar_path").text),
                    "blocked_at" to block["created_at"],
                )
            })
        }
        // The artist page registers these too; whichever comes first stands, both over `blocks`.
        Rpcs.handlers.putIfAbsent("block_user") { call ->
            Db.insert("blocks", obj("blocker_id" to call.user(), "blocked_id" to call.str("p_user")), call.uid,
                conflict = listOf("blocker_id", "blocked_id"), ignore = true)
            null
        }
        Rpcs.handlers.putIfAbsent("unblock_user") { call ->
            val uid = call.user()
            Db.delete("blocks") { it["blocker_id"].text == uid && it["blocked_id"].text == call.str("p_user") }
            null
        }
    }
}
