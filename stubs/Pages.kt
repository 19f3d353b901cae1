// The playlist page's part of the replacement server: a playlist's automatic cover follows its tracks.
package com.torrador.stubs

object PageRpcs {
    fun register() {
        // Like a trigger on playlist_songs: after each commit the first track with artwork gives
        // its playlist the automatic cover, shown while the playlist has no cover of its own.
        val publish = Db.onCommit
        Db.onCommit = { changes ->
            publish(changes)
            changes.filter { it.table == "playlist_songs" }
                .mapNotNull { (it.record ?: it.old)?.get("playlist_id").text }.toSet()
                .forEach(::refreshAutoCover)
        }
    }

    private fun refreshAutoCover(playlistId: String) {
        val playlist = Db.rows("playlists").firstOrNull { it["id"].text == playlistId } ?: return
        val artwork = Db.rows("playlist_songs").filter { it["playlist_id"].text == playlistId }
            .sortedWith(compareBy({ it["position"].text?.toIntOrNull() ?: 0 }, { it["added_at"].text }))
            .firstNotNullOfOrNull { row -> Db.rows("songs").firstOrNull { it["id"].text == row["song_id"].text }?.get("artwork_path").text }
        if (playlist["auto_cover_path"].text != artwork) {
            Db.update("playlists", obj("auto_cover_path" to artwork)) { it["id"].text == playlistId }
        }
    }
}
