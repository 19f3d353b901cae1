// Playback and comments for the replacement server: songs.play_count counted from the listening_events rows
// (like the database's trigger, run on each commit) and the track owner's pin_comment / unpin_comment.
package com.torrador.stubs

object PlaybackRpcs {
    fun register() {
        StubServer.rpc("pin_comment") { call -> setPinned(call, true); null }
        StubServer.rpc("unpin_comment") { call -> setPinned(call, false); null }

        // Each stored play raises its song's play_count to the number of plays recorded for it.
        val publish = Db.onCommit
        Db.onCommit = { changes ->
            publish(changes)
            val played = changes.filter { it.table == "listening_events" && it.type == "INSERT" }
                .mapNotNull { it.record?.get("song_id").text }.toSet()
            if (played.isNotEmpty()) Db.tx {
                for (songId in played) {
                    val plays = Db.rows("listening_events").count { it["song_id"].text == songId }
                    Db.update("songs", obj("play_count" to plays)) { it["id"].text == songId }
                }
            }
        }
    }

    /** Sets the comment's is_pinned; only the owner of the commented song may. */
    private fun setPinned(call: RpcCall, pinned: Boolean) {
        val uid = call.user()
        val comment = Db.rows("song_comments").firstOrNull { it["id"].text == call.str("p_comment_id") }
            ?: throw pgError(400, "P0001", "comment not found")
        val songId = comment["song_id"].text
        val artistId = Db.rows("songs").firstOrNull { it["id"].text == songId }?.get("artist_id").text
        val owner = Db.rows("artist_profiles").firstOrNull { it["id"].text == artistId }?.get("user_id").text
        if (owner != uid) throw pgError(403, "42501", "only the track owner can pin comments")
        Db.update("song_comments", obj("is_pinned" to pinned)) { it["id"].text == comment["id"].text }
    }
}
