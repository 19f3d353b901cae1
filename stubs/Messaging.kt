// Messaging and push for the replacement server: opening a conversation (open_conversation), answering a feature
// invite (respond_to_collab), reporting a blocked request as spam (report_spam), this device's push token
// (register_push_device), and the database's triggers run on each commit: a conversation's last message follows
// its messages, and a pending feature or playlist invite is posted into the inviter's chat with the invitee
// (a feature from an artist the invitee trusts is accepted at once). FCM's own servers are not rebuilt.
package com.torrador.stubs

import kotlinx.serialization.json.JsonObject

object MessagingRpcs {
    fun register() {
        // requested_by: who opened the conversation; the other side gets it as a request until accepted.
        StubServer.table("conversations") { default("requested_by", null) }

        StubServer.rpc("open_conversation") { call ->
            val me = call.user()
            val other = call.str("p_other_user") ?: throw pgError(400, "22023", "p_other_user is required")
            if (other == me) throw pgError(400, "P0001", "You can't message yourself")
            if (Db.rows("profiles").none { it["id"].text == other }) throw pgError(400, "P0001", "That account doesn't exist")
            if (Db.rows("blocks").any { b ->
                    (b["blocker_id"].text == me && b["blocked_id"].text == other) || (b["blocker_id"].text == other && b["blocked_id"].text == me)
                }) throw pgError(400, "P0001", "You can't message this account")
            j(conversationId(me, other))
        }

        StubServer.rpc("respond_to_collab") { call ->
            val me = call.user()
            val songId = call.str("p_song_id")
            val accept = call.str("p_accept") == "true"
            val mine = Db.rows("artist_profiles").filter { it["user_id"].text == me }.mapNotNull { it["id"].text }.toSet()
            val updated = Db.update("song_features", obj("status" to if (accept) "accepted" else "declined")) {
                it["song_id"].text == songId && it["artist_id"].text in mine && it["status"].text == "pending"
            }
            if (updated.isEmpty()) throw pgError(400, "P0001", "There is no invite to answer on that song")
            val waiting = Db.rows("song_features").any { it["song_id"].text == songId && it["status"].text == "pending" }
            Db.update("songs", obj("awaiting_collab" to waiting)) { it["id"].text == songId }
            null
        }

        StubServer.rpc("report_spam") { call ->
            val me = call.user()
            val other = call.str("p_user") ?: throw pgError(400, "22023", "p_user is required")
            val name = Db.rows("profiles").firstOrNull { it["id"].text == me }?.get("username").text.orEmpty()
            Db.insert(
                "content_reports",
                obj(
                    "reporter_id" to me, "target_type" to "user", "target_id" to other, "reported_user_id" to other,
                    "reason" to "spam_scam", "details" to "Message request blocked as spam", "reporter_name" to name,
                    "good_faith" to true,
                ),
                me, conflict = listOf("reporter_id", "target_type", "target_id"), ignore = true,
            )
            null
        }

        // One row per token; a token signed in on another account moves to it.
        StubServer.rpc("register_push_device") { call ->
            val me = call.user()
            val token = call.str("p_token") ?: throw pgError(400, "22023", "p_token is required")
            Db.insert("push_devices", obj("token" to token, "user_id" to me, "settings" to call.params["p_settings"], "updated_at" to now()), me, conflict = listOf("token"))
            null
        }

        val previous = Db.onCommit
        Db.onCommit = { changes ->
            previous(changes)
            triggers(changes)
        }
    }

    /** The conversation between [me] and [other], created (asked for by [me]) when there is none. */
    private fun conversationId(me: String, other: String): String {
        val (low, high) = if (me < other) me to other else other to me
        Db.rows("conversations").firstOrNull { it["user_low"].text == low && it["user_high"].text == high }?.let { return it["id"].text!! }
        return Db.insert("conversations", obj("user_low" to low, "user_high" to high, "requested_by" to me, "accepted" to false), me)!!["id"].text!!
    }

    private fun triggers(changes: List<Db.Change>) {
        val touched = changes.filter { it.table == "messages" && it.type != "UPDATE" }
            .mapNotNull { (it.record ?: it.old)?.get("conversation_id").text }.toSet()
        val features = changes.filter { it.table == "song_features" && it.type == "INSERT" && it.record?.get("status").text == "pending" }
        val invites = changes.filter { it.table == "playlist_collaborators" && it.type == "INSERT" && it.record?.get("status").text == "pending" }
        if (touched.isEmpty() && features.isEmpty() && invites.isEmpty()) return
        Db.tx {
            for (id in touched) {
                val last = Db.rows("messages").filter { it["conversation_id"].text == id }.maxByOrNull { it["created_at"].text.orEmpty() }
                Db.update("conversations", obj("last_message_at" to last?.get("created_at"), "last_message_body" to last?.get("body"))) { it["id"].text == id }
            }
            features.mapNotNull { it.record }.forEach(::postFeatureInvite)
            invites.mapNotNull { it.record }.forEach { invite ->
                val from = invite["invited_by"].text ?: return@forEach
                val to = invite["user_id"].text ?: return@forEach
                val playlist = Db.rows("playlists").firstOrNull { it["id"].text == invite["playlist_id"].text } ?: return@forEach
                post(from, to, "Invited you to “${playlist["title"].text.orEmpty()}”", "playlist_invite", "playlist_id" to playlist["id"])
            }
        }
    }

    /** A pending feature: accepted at once when the invitee trusts the song's artist; posted as an invite either way. */
    private fun postFeatureInvite(feature: JsonObject) {
        val song = Db.rows("songs").firstOrNull { it["id"].text == feature["song_id"].text } ?: return
        val owner = Db.rows("artist_profiles").firstOrNull { it["id"].text == song["artist_id"].text }?.get("user_id").text ?: return
        val invitee = Db.rows("artist_profiles").firstOrNull { it["id"].text == feature["artist_id"].text }?.get("user_id").text ?: return
        if (Db.rows("collab_auto_accept").any { it["user_id"].text == invitee && it["artist_id"].text == song["artist_id"].text }) {
            Db.update("song_features", obj("status" to "accepted")) {
                it["song_id"].text == song["id"].text && it["artist_id"].text == feature["artist_id"].text
            }
        }
        post(owner, invitee, "Invited you to feature on “${song["title"].text.orEmpty()}”", "collab_invite", "song_id" to song["id"])
    }

    private fun post(from: String, to: String, body: String, kind: String, ref: Pair<String, Any?>) {
        if (from == to) return
        Db.insert("messages", obj("conversation_id" to conversationId(from, to), "sender_id" to from, "body" to body, "kind" to kind, ref), from)
    }
}
