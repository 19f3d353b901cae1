package com.torrador.app.playlist

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.util.concurrent.CancellationException

/**
 * Reads of the `playlists` table and its `playlist_songs` members. Only public playlists are
 * listed to other listeners.
 */
class PlaylistRepository(private val client: SupabaseClient = SupabaseModule.client) {

    /** Playlists the staff marked official, newest first. */
    suspend fun officialPlaylists(): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            filter { eq("is_official", true); eq("is_private", false) }
            order("created_at", Order.DESCENDING)
        }.decodeList<Playlist>()
    }

    /** Playlists the staff marked featured, newest first. */
    suspend fun featuredPlaylists(): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            filter { eq("is_featured", true); eq("is_private", false) }
            order("created_at", Order.DESCENDING)
        }.decodeList<Playlist>()
    }

    /** The newest public playlists, at most [limit]. */
    suspend fun publicPlaylists(limit: Long): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            filter { eq("is_private", false) }
            order("created_at", Order.DESCENDING)
            limit(limit)
        }.decodeList<Playlist>()
    }

    /** The public playlists among [ids], in no particular order. */
    suspend fun publicPlaylistsByIds(ids: List<String>): Result<List<Playlist>> = runCatchingPlaylist {
        if (ids.isEmpty()) return@runCatchingPlaylist emptyList()
        client.from(TABLE).select {
            filter { isIn("id", ids); eq("is_private", false) }
        }.decodeList<Playlist>()
    }

    /** Public playlists whose title contains [query], newest first. */
    suspend fun searchPlaylists(query: String): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            filter { ilike("title", "%$query%"); eq("is_private", false) }
            order("created_at", Order.DESCENDING)
            limit(20)
        }.decodeList<Playlist>()
    }

    /** Ids of playlists holding any of [songIds], those holding the most of them first. */
    suspend fun playlistsContaining(songIds: List<String>): Result<List<String>> = runCatchingPlaylist {
        if (songIds.isEmpty()) return@runCatchingPlaylist emptyList()
        val rows = client.from(SONGS_TABLE).select(Columns.list("playlist_id", "song_id")) {
            filter { isIn("song_id", songIds) }
        }.decodeList<PlaylistSongRow>()
        PlaylistsContainingGroupingBy(rows).eachCount().entries
            .sortedWith(PlaylistsContainingSortedByDescending<String>())
            .map { it.key }
    }

    /** Up to four cover paths and the song count of each playlist in [ids]. */
    suspend fun previews(ids: List<String>): Result<Map<String, PlaylistPreview>> = runCatchingPlaylist {
        if (ids.isEmpty()) return@runCatchingPlaylist emptyMap()
        val rows = client.from(SONGS_TABLE).select(Columns.list("playlist_id", "song_id")) {
            filter { isIn("playlist_id", ids) }
        }.decodeList<PlaylistSongRow>()
        val songIds = rows.map { it.songId }.distinct()
        val artwork = if (songIds.isEmpty()) emptyMap() else client.from("songs")
            .select(Columns.list("id", "artwork_path")) { filter { isIn("id", songIds) } }
            .decodeList<SongArtworkRow>()
            .associate { it.id to it.artworkPath }
        val bySongs = rows.groupBy { it.playlistId }
        ids.associateWith { id ->
            val members = bySongs[id].orEmpty()
            PlaylistPreview(
                covers = members.mapNotNull { artwork[it.songId] }.distinct().take(4),
                songCount = members.size,
            )
        }
    }

    private inline fun <T> runCatchingPlaylist(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        const val TABLE = "playlists"
        const val SONGS_TABLE = "playlist_songs"
    }
}
