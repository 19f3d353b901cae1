/*
 * Reads and writes playlists, their ordered songs and their collaborators through Supabase
 * PostgREST queries, and streams track changes through RealtimeService. Every public call runs
 * inside runCatchingPlaylist, so request and decoding errors come back as Result.failure while
 * coroutine cancellation is rethrown. Some calls build on others: summaries starts from mine, add
 * takes its position from songCount, and previews and summaries share artworkOf to map songs to
 * covers. Track order lives in the position column, which add and setTrackOrder write and the
 * ordered reads sort by.
 */
package com.torrador.app.playlist

import com.torrador.app.data.remote.RealtimeService
import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Count
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.realtime.PostgresAction
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Playlists, their songs (`playlist_songs`, kept in `position` order) and their collaborators
 * (`playlist_collaborators`), in the Supabase tables of those names.
 */
class PlaylistRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {

    /**
     * decodeSingleOrNull gives success(null) when no row has the id, so a missing playlist is not
     * a failure.
     */
    suspend fun byId(playlistId: String): Result<Playlist?> = runCatchingPlaylist {
        client.from(TABLE).select { filter { eq("id", playlistId) } }.decodeSingleOrNull<Playlist>()
    }

    /** The user's own playlists, newest first, then the shared ones they have joined. */
    suspend fun mine(userId: String): Result<List<Playlist>> = runCatchingPlaylist {
        val own = client.from(TABLE).select {
            filter { eq("user_id", userId) }
            order("created_at", Order.DESCENDING)
        }.decodeList<Playlist>()
        // Only accepted collaborator rows count; pending or declined invites leave the playlist
        // out.
        val joinedIds = client.from(COLLABORATORS).select {
            filter { eq("user_id", userId); eq("status", PlaylistCollaborator.ACCEPTED) }
        }.decodeList<PlaylistCollaborator>().map { it.playlistId }
        // When nothing was joined no further query is made, and the result is just the owned list.
        val joined = if (joinedIds.isEmpty()) emptyList() else
            client.from(TABLE).select { filter { isIn("id", joinedIds) } }.decodeList<Playlist>()
        // Owned playlists come first, newest first, followed by the joined ones. Example: 2 owned
        // and 1 joined give 3 items, the joined one last.
        own + joined
    }

    suspend fun create(userId: String, title: String, isPrivate: Boolean = false): Result<Playlist> =
        runCatchingPlaylist {
            // select() after insert has the server return the new row, so the result carries
            // server-set fields such as the id.
            client.from(TABLE).insert(NewPlaylist(userId, title, isPrivate)) { select() }.decodeSingle<Playlist>()
        }

    suspend fun update(playlistId: String, title: String, isPrivate: Boolean, coverPath: String?): Result<Playlist> =
        runCatchingPlaylist {
            // All three columns are written on each call; a null coverPath sets cover_path to
            // null.
            client.from(TABLE).update({
                set("title", title)
                set("is_private", isPrivate)
                set("cover_path", coverPath)
            }) {
                select()
                filter { eq("id", playlistId) }
            }.decodeSingle<Playlist>()
        }

    suspend fun delete(playlistId: String): Result<Unit> = runCatchingPlaylist {
        // Succeeds even when no row matches, since the deleted rows are neither returned nor
        // checked.
        client.from(TABLE).delete { filter { eq("id", playlistId) } }
        Unit
    }

    suspend fun officialPlaylists(): Result<List<Playlist>> = publicWhere("is_official")

    suspend fun featuredPlaylists(): Result<List<Playlist>> = publicWhere("is_featured")

    /**
     * flag names a boolean column; only rows with it true that are also not private match, newest
     * first.
     */
    private suspend fun publicWhere(flag: String): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            filter { eq(flag, true); eq("is_private", false) }
            order("created_at", Order.DESCENDING)
        }.decodeList<Playlist>()
    }

    /** Newest public playlists, at most [limit]. */
    suspend fun publicPlaylists(limit: Int = 40): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            filter { eq("is_private", false) }
            order("created_at", Order.DESCENDING)
            // The server returns at most limit rows, e.g. the newest 40 by default.
            limit(limit.toLong())
        }.decodeList<Playlist>()
    }

    suspend fun publicPlaylistsByIds(ids: List<String>): Result<List<Playlist>> = runCatchingPlaylist {
        // An empty id list returns an empty result without a request.
        if (ids.isEmpty()) return@runCatchingPlaylist emptyList()
        client.from(TABLE).select {
            filter { isIn("id", ids); eq("is_private", false) }
        }.decodeList<Playlist>()
    }

    /** A user's public playlists, newest first. */
    suspend fun publicByUser(userId: String): Result<List<Playlist>> = runCatchingPlaylist {
        // Sorting is done on the client with PublicByUserSortedByDescending, not by the query.
        client.from(TABLE).select {
            filter { eq("user_id", userId); eq("is_private", false) }
        }.decodeList<Playlist>().sortedWith(PublicByUserSortedByDescending<Playlist>())
    }

    suspend fun searchPlaylists(query: String): Result<List<Playlist>> = runCatchingPlaylist {
        client.from(TABLE).select {
            // The query goes between % wildcards, so ilike matches it anywhere in the title,
            // ignoring case; % or _ typed by the user also act as wildcards. Example: "chill"
            // matches "Sunday Chill Mix". At most 20 rows come back.
            filter { ilike("title", "%$query%"); eq("is_private", false) }
            limit(20)
        }.decodeList<Playlist>()
    }

    /** Ids of playlists holding any of [songIds], those holding the most first. */
    suspend fun playlistsContaining(songIds: List<String>): Result<List<String>> = runCatchingPlaylist {
        if (songIds.isEmpty()) return@runCatchingPlaylist emptyList()
        val rows = client.from(SONGS).select(Columns.list("playlist_id", "song_id")) {
            filter { isIn("song_id", songIds) }
        }.decodeList<PlaylistSongRow>()
        // eachCount counts the rows per key that PlaylistsContainingGroupingBy yields, the entries
        // are ordered by PlaylistsContainingSortedByDescending, and only the keys, the playlist
        // ids, are kept.
        PlaylistsContainingGroupingBy(rows).eachCount().entries
            .sortedWith(PlaylistsContainingSortedByDescending<String>())
            .map { it.key }
    }

    /** The first covers and the song count of each playlist in [playlistIds]. */
    suspend fun previews(playlistIds: List<String>): Result<Map<String, PlaylistPreview>> = runCatchingPlaylist {
        if (playlistIds.isEmpty()) return@runCatchingPlaylist emptyMap()
        val rows = client.from(SONGS).select(Columns.list("playlist_id", "song_id", "added_by")) {
            filter { isIn("playlist_id", playlistIds) }
            // Rows arrive in position order, so after groupBy each playlist's songs stay in track
            // order and its covers come from its first tracks.
            order("position", Order.ASCENDING)
        }.decodeList<PlaylistMembershipRow>()
        // Artwork is looked up once for all distinct songs across every requested playlist, not
        // per playlist.
        val artwork = artworkOf(rows.map { it.songId }.distinct())
        // Up to 4 distinct covers, skipping songs with no artwork, plus the count of all rows.
        // Example: songs A, B, C where A and C share a cover and B has none give 1 cover and a
        // count of 3.
        rows.groupBy { it.playlistId }.mapValues { (_, songs) ->
            PlaylistPreview(songs.mapNotNull { artwork[it.songId] }.distinct().take(4), songs.size)
        }
    }

    private suspend fun artworkOf(songIds: List<String>): Map<String, String> {
        if (songIds.isEmpty()) return emptyMap()
        // Songs whose artwork_path is null get no entry, so callers see them as having no cover.
        return client.from("songs").select(Columns.list("id", "artwork_path")) {
            filter { isIn("id", songIds) }
        }.decodeList<SongArtworkRow>().mapNotNull { row -> row.artworkPath?.let { row.id to it } }.toMap()
    }

    /** The user's playlists for the add-to-playlist picker, with whether each holds [songId]. */
    suspend fun summaries(userId: String, songId: String?): Result<List<PlaylistSummary>> = runCatchingPlaylist {
        // getOrThrow turns a failed mine into an exception, which the surrounding
        // runCatchingPlaylist returns as a failure.
        val playlists = mine(userId).getOrThrow()
        if (playlists.isEmpty()) return@runCatchingPlaylist emptyList()
        val rows = client.from(SONGS).select(Columns.list("playlist_id", "song_id", "added_by")) {
            filter { isIn("playlist_id", playlists.map { it.id }) }
            order("position", Order.ASCENDING)
        }.decodeList<PlaylistMembershipRow>()
        val artwork = artworkOf(rows.map { it.songId }.distinct())
        val byPlaylist = rows.groupBy { it.playlistId }
        playlists.map { playlist ->
            val songs = byPlaylist[playlist.id].orEmpty()
            // With a null songId no row matches, so containsSong and canRemoveSong are both false
            // for every playlist.
            val songEntry = songs.firstOrNull { it.songId == songId }
            PlaylistSummary(
                playlist = playlist,
                songCount = songs.size,
                artworkPath = playlist.displayCoverPath ?: songs.firstNotNullOfOrNull { artwork[it.songId] },
                containsSong = songEntry != null,
                // The owner may take out any song; a collaborator only the ones they added.
                canRemoveSong = songEntry != null && (playlist.userId == userId || songEntry.addedBy == userId),
            )
        }
    }

    /** Song ids of the playlist in track order. */
    suspend fun songIds(playlistId: String): Result<List<String>> = runCatchingPlaylist {
        client.from(SONGS).select(Columns.list("playlist_id", "song_id")) {
            filter { eq("playlist_id", playlistId) }
            order("position", Order.ASCENDING)
            // added_at breaks ties between rows with the same position, so equal positions keep
            // the order the songs were added.
            order("added_at", Order.ASCENDING)
        }.decodeList<PlaylistSongRow>().map { it.songId }
    }

    suspend fun songCount(playlistId: String): Result<Int> = runCatchingPlaylist {
        client.from(SONGS).select {
            // Count.EXACT has the server return the exact row count; a missing count is taken as
            // 0.
            count(Count.EXACT)
            filter { eq("playlist_id", playlistId) }
        }.countOrNull()?.toInt() ?: 0
    }

    /** Who added each song, keyed by song id. */
    suspend fun additions(playlistId: String): Result<Map<String, PlaylistAddition>> = runCatchingPlaylist {
        // Rows with no added_by are dropped; if a song appears twice, toMap keeps the later row
        // read.
        client.from(SONGS).select(Columns.list("song_id", "added_by", "added_at")) {
            filter { eq("playlist_id", playlistId) }
        }.decodeList<PlaylistSongDetail>()
            .mapNotNull { row -> row.addedBy?.let { row.songId to PlaylistAddition(it, row.addedAt) } }
            .toMap()
    }

    /** Adds [songId] at the end of the playlist. */
    suspend fun add(playlistId: String, songId: String): Result<Unit> = runCatchingPlaylist {
        // The new position equals the current row count: a playlist holding 3 songs gets the new
        // one at position 3. Counting and inserting are two separate requests.
        val position = songCount(playlistId).getOrThrow()
        client.from(SONGS).insert(buildJsonObject {
            put("playlist_id", playlistId)
            put("song_id", songId)
            put("position", position)
        })
        Unit
    }

    suspend fun remove(playlistId: String, songId: String): Result<Unit> = runCatchingPlaylist {
        // Deletes every row of that song in the playlist and reports success whether or not any
        // row matched.
        client.from(SONGS).delete {
            filter { eq("playlist_id", playlistId); eq("song_id", songId) }
        }
        Unit
    }

    /** Like [remove], but fails when no row was deleted (e.g. the song was not the user's to take out). */
    suspend fun removeConfirmed(playlistId: String, songId: String): Result<Unit> = runCatchingPlaylist {
        // Asking for the deleted rows back lets the call tell an empty delete from a real one.
        val deleted = client.from(SONGS).delete {
            select(Columns.list("playlist_id", "song_id"))
            filter { eq("playlist_id", playlistId); eq("song_id", songId) }
        }.decodeList<PlaylistSongRow>()
        if (deleted.isEmpty()) throw IllegalStateException("That song could not be removed.")
    }

    /** Writes the playlist's track order: each song's index in [songIds] becomes its position. */
    suspend fun setTrackOrder(playlistId: String, songIds: List<String>): Result<Unit> = runCatchingPlaylist {
        // One update request per song, in list order. Example: [c, a, b] sets c to 0, a to 1 and b
        // to 2. A failure partway throws, leaving earlier positions written and later ones
        // unchanged; songs not in the list keep their old position.
        songIds.forEachIndexed { index, songId ->
            client.from(SONGS).update({ set("position", index) }) {
                filter { eq("playlist_id", playlistId); eq("song_id", songId) }
            }
        }
    }

    /** Changes to the playlist's tracks, as they happen. */
    fun watchTracks(playlistId: String): Flow<PostgresAction> =
        RealtimeService.changes(SONGS, "playlist_id", playlistId)

    /** Members and invitees with their profiles, oldest first. */
    suspend fun collaborators(playlistId: String): Result<List<PlaylistCollaborator>> = runCatchingPlaylist {
        // The embedded profiles resource is chosen by the named foreign key, so each row carries
        // the profile linked through that constraint.
        client.from(COLLABORATORS)
            .select(Columns.raw("*, profiles!playlist_collaborators_user_id_fkey(id, username, avatar_path)")) {
                filter { eq("playlist_id", playlistId) }
                order("created_at", Order.ASCENDING)
            }.decodeList<PlaylistCollaborator>()
    }

    /** Invites [userIds]; each gets a pending row, sent by the signed-in user. */
    suspend fun invite(playlistId: String, userIds: List<String>): Result<Unit> = runCatchingPlaylist {
        // Read before any request, so a signed-out call fails with "Not signed in." without
        // touching the table.
        val me = currentUserId()
        // Upsert on playlist_id,user_id means inviting someone who already has a row rewrites it
        // to pending, whether they had accepted or declined, instead of failing on a duplicate.
        client.from(COLLABORATORS).upsert(
            userIds.map {
                buildJsonObject {
                    put("playlist_id", playlistId)
                    put("user_id", it)
                    put("invited_by", me)
                    put("status", PlaylistCollaborator.PENDING)
                }
            }
        ) { onConflict = "playlist_id,user_id" }
        Unit
    }

    /** Removes a member; a member removing themselves leaves the playlist. */
    suspend fun removeCollaborator(playlistId: String, userId: String): Result<Unit> = runCatchingPlaylist {
        // Succeeds even when no row matches.
        client.from(COLLABORATORS).delete {
            filter { eq("playlist_id", playlistId); eq("user_id", userId) }
        }
        Unit
    }

    /** Accepts or declines the signed-in user's invite to [playlistId]. */
    suspend fun respondToInvite(playlistId: String, accept: Boolean): Result<Unit> = runCatchingPlaylist {
        val me = currentUserId()
        // Declining keeps the row with status declined rather than deleting it; responded_at is
        // the device clock as an ISO-8601 UTC string from Instant.toString.
        client.from(COLLABORATORS).update({
            set("status", if (accept) PlaylistCollaborator.ACCEPTED else PlaylistCollaborator.DECLINED)
            set("responded_at", Instant.now().toString())
        }) {
            // Filtered by the signed-in id, so the call only ever changes the caller's own row.
            filter { eq("playlist_id", playlistId); eq("user_id", me) }
        }
        Unit
    }

    private fun currentUserId(): String =
        client.auth.currentUserOrNull()?.id ?: throw IllegalStateException("Not signed in.")

    /** Like runCatching, but lets coroutine cancellation through. */
    private inline fun <T> runCatchingPlaylist(block: () -> T): Result<T> = try {
        // Being inline lets block call suspend functions, since it runs inside the suspend callers
        // above.
        Result.success(block())
    } catch (ce: CancellationException) {
        // Rethrown so a cancelled coroutine stops rather than being reported as a failed Result.
        throw ce
    } catch (e: Exception) {
        // Only Exception is caught; Errors still propagate to the caller.
        Result.failure(e)
    }

    private companion object {
        /**
         * Table names shared by every query in this repository.
         */
        const val TABLE = "playlists"
        const val SONGS = "playlist_songs"
        const val COLLABORATORS = "playlist_collaborators"
    }
}
