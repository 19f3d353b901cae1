// Notifications, moderation and reports for the replacement server: the notification rows that likes, follows,
// comments, comment likes and moderation actions on takedowns give rise to (like the database's triggers, run
// on each commit), the restriction gate (my_restriction) and disputes of a takedown (dispute_takedown).
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant

object NotificationRpcs {
    /** Days from a takedown's created_at in which its owner may dispute it (as the app's TakedownStatus). */
    private const val DISPUTE_DAYS = 14L

    fun register() {
        // Restrictions are set by staff: one row per user, restricted, optional suspended_until and note.
        StubServer.table("restrictions") { key("user_id"); fk("user_id", "profiles"); default("restricted", true) }
        StubServer.table("takedowns") { fk("song_id", "songs", setNull = true) }
        // The client leaves out values equal to its defaults (priority 1); the column's default fills them.
        StubServer.table("content_reports") { default("priority", 1) }

        StubServer.rpc("my_restriction") { call ->
            val uid = call.user()
            // A suspension whose end has passed no longer restricts.
            JsonArray(Db.rows("restrictions").filter { r ->
                r["user_id"].text == uid && r["restricted"].text == "true" &&
                    r["suspended_until"].text.let { it == null || Rest.instant(it)?.isAfter(Instant.now()) == true }
            }.map { obj("restricted" to true, "suspended_until" to it["suspended_until"], "note" to it["note"]) })
        }

        StubServer.rpc("dispute_takedown") { call ->
            val uid = call.user()
            val id = call.str("p_takedown_id")
            val kind = call.str("p_kind")
            val takedown = Db.rows("takedowns").firstOrNull { it["id"].text == id && it["user_id"].text == uid }
                ?: throw pgError(400, "P0001", "takedown not found")
            if (kind !in setOf("own_work", "licensed", "other")) throw pgError(400, "22023", "invalid dispute kind")
            val created = takedown["created_at"].text?.let(Rest::instant)
            val open = takedown["reversed_at"].text == null && takedown["dispute_status"].text == null &&
                created != null && Duration.between(created, Instant.now()).toDays() < DISPUTE_DAYS
            if (!open) throw pgError(400, "P0001", "this takedown can no longer be disputed")
            Db.update("takedowns", obj(
                "dispute_status" to "pending", "disputed_at" to now(),
                "dispute_kind" to kind, "dispute_note" to call.str("p_note").orEmpty(),
            )) { it["id"].text == id }
            null
        }

        // Runs the "triggers" after every commit, then hands the changes on to Realtime.
        val publish = Db.onCommit
        Db.onCommit = { changes ->
            publish(changes)
            val rows = changes.mapNotNull(::notificationFor)
            if (rows.isNotEmpty()) Db.tx { rows.forEach { Db.insert("notifications", it, null) } }
        }
    }

    private fun row(table: String, id: String?) = id?.let { Db.rows(table).firstOrNull { r -> r["id"].text == it } }

    private fun songOwner(songId: String?) =
        row("artist_profiles", row("songs", songId)?.get("artist_id").text)?.get("user_id").text

    /** The notification row [change] gives rise to, or null (own actions notify no one). */
    private fun notificationFor(change: Db.Change): JsonObject? {
        val r = change.record ?: return null
        val n: JsonObject = when {
            change.type == "INSERT" && change.table == "likes" ->
                obj("user_id" to songOwner(r["song_id"].text), "actor_id" to r["user_id"], "type" to "like", "song_id" to r["song_id"])
            change.type == "INSERT" && change.table == "follows" ->
                obj("user_id" to row("artist_profiles", r["artist_id"].text)?.get("user_id"), "actor_id" to r["follower_user_id"], "type" to "follow")
            change.type == "INSERT" && change.table == "song_comments" -> {
                val parent = row("song_comments", r["parent_id"].text)
                obj(
                    "user_id" to (parent?.get("user_id")?.text ?: songOwner(r["song_id"].text)), "actor_id" to r["user_id"],
                    "type" to if (parent != null) "reply" else "comment", "song_id" to r["song_id"], "comment_id" to r["id"],
                )
            }
            change.type == "INSERT" && change.table == "comment_likes" -> {
                val comment = row("song_comments", r["comment_id"].text)
                obj("user_id" to comment?.get("user_id"), "actor_id" to r["user_id"], "type" to "comment_like",
                    "song_id" to comment?.get("song_id"), "comment_id" to r["comment_id"])
            }
            change.table == "takedowns" -> {
                val old = change.old
                val type = when {
                    change.type == "INSERT" -> "takedown"
                    old?.get("reversed_at").text == null && r["reversed_at"].text != null -> "restored"
                    old?.get("dispute_status").text != "declined" && r["dispute_status"].text == "declined" -> "dispute_declined"
                    else -> return null
                }
                obj("user_id" to r["user_id"], "type" to type, "takedown_id" to r["id"],
                    "subject" to row("songs", r["song_id"].text)?.get("title"), "body" to r["note"])
            }
            else -> return null
        }
        val user = n["user_id"].text ?: return null
        return if (user == n["actor_id"].text) null else n
    }
}
