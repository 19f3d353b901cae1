/*
 * Builds the starter picks for browse, a list of up to twelve song or album cards plus a flag
 * saying whether the listener's own history supplied at least three of them. Songs come first from
 * the listener's repeated plays and likes, then from first-run picks, shuffled most-played songs
 * and latest songs, in that order and without duplicates. Songs are then folded into album cards.
 * Liked songs are read from the shared LikeStore state.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import com.torrador.app.album.AlbumRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import com.torrador.app.song.SongWithArtist

class BrowseViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val listeningEvents: ListeningEventRepository = ListeningEventRepository(),
    private val albumRepository: AlbumRepository = AlbumRepository(),
) : ViewModel() {

    /**
     * A listener counts as new when they have no likes, fewer than three plays
     * and no followed artists. Any failed lookup counts as not new.
     */
    private suspend fun isNewListener(userId: String): Boolean {
        // Any like means the listener is not new.
        if (LikeStore.likedSongIds.value.isNotEmpty()) return false
        // Treat “fewer than three plays AND no follows” as new.
        val recent = listeningEvents.playHistory(userId, limit = 3).getOrNull() ?: return false
        // The lookup asks for only three plays, so a full page of three is enough to rule the
        // listener out.
        if (recent.size >= 3) return false
        val followed = followRepository.followedArtistIds(userId).getOrNull() ?: return false
        return followed.isEmpty()
    }

    private suspend fun starterPicks(userId: String): Pair<List<StarterItem>, Boolean> {
        val songs = mutableListOf<SongWithArtist>()
        val returning = returningPicks(userId)
        addNewSongs(songs, returning)
        val isReturning = returning.size >= 3
        // Later sources are consulted only while fewer than six songs are held; for example, four
        // returning songs still pull in first-run picks.
        if (songs.size < 6) addNewSongs(songs, firstRunPicks(userId))
        if (songs.size < 6) addNewSongs(songs, feedRepository.mostPlayed(limit = 40).getOrDefault(emptyList()).shuffled())
        if (songs.size < 6) addNewSongs(songs, feedRepository.latestSongs(limit = 40).getOrDefault(emptyList()))
        val topSongs = songs.take(12)
        return collapseToRecords(topSongs) to isReturning
    }

    /**
     * Because seen.add returns false for an id already present, this also drops repeats inside the
     * source while keeping first-seen order.
     */
    private fun addNewSongs(target: MutableList<SongWithArtist>, source: List<SongWithArtist>) {
        val seen = target.mapTo(mutableSetOf()) { it.id }
        target += source.filter { seen.add(it.id) }
    }

    /**
     * Group a run of ranked songs into album cards: a song whose parent album is
     * known (one album fetch for all of them) becomes one Record card for the whole
     * release; a song without a known album stays a Track card. Order is the input
     * order, deduped.
     */
    private suspend fun collapseToRecords(songs: List<SongWithArtist>): List<StarterItem> {
        val albumIds = songs.mapNotNull { it.albumId }.distinct()
        val albums = if (albumIds.isEmpty()) emptyMap()
        else albumRepository.byIds(albumIds).getOrDefault(emptyList()).associateBy { it.id }
        val seen = mutableSetOf<String>()
        return songs.mapNotNull { song ->
            val album = song.albumId?.let(albums::get)
            if (album == null) StarterItem.Track(song)
            else if (seen.add(album.id)) StarterItem.Record(album) else null
        }
    }

    private suspend fun returningPicks(userId: String): List<SongWithArtist> {
        val likedIds = LikeStore.likedSongIds.value
        val events = listeningEvents.playHistory(userId, limit = 300).getOrDefault(emptyList())
        // Counts span the last 300 events, so "played more than once" is judged only within that
        // window.
        val counts = events.groupingBy { it.songId }.eachCount()
        // Played songs that are liked or were played more than once, in history order.
        val recentMultiPlayed = events
            .map { it.songId }
            .distinct()
            .filter { it in likedIds || (counts[it] ?: 0) > 1 }
        // Liked songs missing from the recent history follow the history-based songs, in random
        // order.
        val recentLikes = likedIds.filterNot { it in recentMultiPlayed }.shuffled()
        val ids = (recentMultiPlayed + recentLikes).take(40)
        if (ids.isEmpty()) return emptyList()
        val songs = feedRepository.songsByIds(ids).getOrDefault(emptyList())
        val byId = songs.associateBy { it.id }
        // Walking ids restores their ranked order whatever order the fetch returns, and skips ids
        // it did not return.
        return ids.mapNotNull { byId[it] }.take(12)
    }

}
