/*
 * Keeps the browse screen's state in one MutableStateFlow and changes it only through
 * copy-on-update, so every change replaces the whole BrowseUiState. The public handlers first set
 * the filter, tag and loading flags at once, then launch repository work in viewModelScope. Async
 * results are written back only if the tag or genre they were started for is still selected, so a
 * slow earlier load cannot overwrite a newer one. Recording recent searches depends on an optional
 * store and does nothing while that store is absent.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.playlist.PlaylistRepository
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongRepository
import com.torrador.app.song.SongWithArtist
import com.torrador.app.song.TagRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val feedRepository: FeedRepository,
    private val songRepository: SongRepository,
    private val albumRepository: AlbumRepository,
    private val playlistRepository: PlaylistRepository,
) : ViewModel() {

    private val tagRepository = TagRepository(songRepository)

    private val _uiState = MutableStateFlow(BrowseUiState())

    // Recent-search store; nothing is remembered while it is null.
    private var recentSearches: RecentSearches? = null

    /** Records a song the user opened into the recent searches. No-op without a recent-search store. */
    fun rememberOpenedSong(song: SongWithArtist) {
        val rs = recentSearches ?: return
        // remember returns the list to show, or null, in which case the state is left unchanged.
        val updated = rs.remember(
            RecentSearchEntry(
                song.title,
                RecentSearchKind.SONG,
                song.artworkPath,
                song.artist?.artistName?.let { "Song · $it" } ?: "Song",
                song.id,
            ),
        ) ?: return
        _uiState.update { it.copy(recentSearchesList = updated) }
    }

    /** Records an artist the user opened into the recent searches. No-op without a recent-search store. */
    fun rememberOpenedArtist(artist: ArtistSummary) {
        val rs = recentSearches ?: return
        val updated = rs.remember(
            RecentSearchEntry(
                artist.artistName,
                RecentSearchKind.ARTIST,
                artist.avatarPath,
                "Artist",
                artist.id,
            ),
        ) ?: return
        _uiState.update { it.copy(recentSearchesList = updated) }
    }

    /** Applies an Explore filter and, unless it is ALL, loads its content. */
    fun onExploreFilterChange(filter: SearchFilter) {
        // Clearing the results and browsingTag ends any tag browsing, so a new filter never
        // briefly shows the previous filter's or tag's results.
        _uiState.update {
            it.copy(
                exploreFilter = filter,
                exploreFilterLoading = filter != SearchFilter.ALL,
                exploreFilterResults = null,
                browsingTag = null,
            )
        }
        // ALL is the default Explore view, so loading stays false and nothing is fetched.
        if (filter == SearchFilter.ALL) return
        viewModelScope.launch { exploreFilterLoad(filter) }
    }

    /** Sums per-song plays into per-album totals, fetches the top 40 by album id, and publishes them sorted desc. */
    private suspend fun loadTopAlbums() {
        // A failed feed fetch becomes an empty list, which then ends the method at the isEmpty
        // check.
        val feed = feedRepository.mostPlayed(200).getOrElse { emptyList() }
        // Songs without an albumId are dropped. For example, plays of 5 and 3 on album A and 4 on
        // album B give {A=8, B=4}, ordered A then B.
        val totals = feed
            .mapNotNull { s -> s.albumId?.let { it to s.playCount } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, plays) -> plays.sum() }
        val albumIds = totals.entries.sortedByDescending { it.value }.map { it.key }.take(40)
        if (albumIds.isEmpty()) return
        // If byIds fails, the previous topAlbums stay. Albums it does not return are skipped while
        // play order is kept, and topAlbumPlays still holds totals for every album, not only the
        // top 40.
        val albums = albumRepository.byIds(albumIds).getOrElse { return }
        val byId = albums.associateBy { it.id }
        _uiState.update { realized ->
            realized.copy(
                topAlbums = albumIds.mapNotNull { byId[it] },
                topAlbumPlays = totals,
            )
        }
    }

    /** Finds public playlists that contain any of this genre's songs, capped to 12, and publishes only if the same genre is still selected. */
    private suspend fun loadGenrePlaylists(gid: String, songIds: List<String>) {
        // The 12 ids are taken before public playlists are looked up, so fewer than 12 may be
        // published.
        val containing = playlistRepository.playlistsContaining(songIds).getOrElse { emptyList() }
            .take(12)
        if (containing.isEmpty()) return
        val lists = playlistRepository.publicPlaylistsByIds(containing).getOrElse { return }
        val byId = lists.associateBy { it.id }
        _uiState.update { realized ->
            // Drop a stale load if the user opened a different genre meanwhile.
            if (realized.browsingGenre == gid) {
                // The order from playlistsContaining is kept, and ids that were not returned as
                // public playlists are dropped.
                realized.copy(genrePlaylists = containing.mapNotNull { byId[it] })
            } else {
                realized
            }
        }
    }

    /** Browses a tag: loads the songs carrying it. */
    fun onTagSelected(tag: String?) {
        // Choosing a tag resets the filter to ALL and clears tagSongs; a null tag only leaves tag
        // browsing.
        _uiState.update {
            it.copy(
                exploreFilter = SearchFilter.ALL,
                exploreFilterLoading = tag != null,
                exploreFilterResults = null,
                browsingTag = tag,
                tagSongs = emptyList(),
            )
        }
        if (tag == null) return
        viewModelScope.launch {
            // If the lookup fails, tagSongs stays empty, but the loading flag below is still
            // cleared.
            tagRepository.songsWithTag(tag = tag).onSuccess { songs ->
                _uiState.update {
                    if (it.browsingTag == tag) it.copy(tagSongs = songs) else it
                }
            }
            // The browsingTag check keeps this older request from clearing a newer tag's loading
            // flag.
            _uiState.update {
                if (it.browsingTag == tag) it.copy(exploreFilterLoading = false) else it
            }
        }
    }

}
