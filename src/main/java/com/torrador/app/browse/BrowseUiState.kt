package com.torrador.app.browse

import com.torrador.app.album.Album
import com.torrador.app.playlist.Playlist
import com.torrador.app.playlist.PlaylistPreview
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist
import kotlin.random.Random

/**
 * Constructing without a sessionSeed draws a new random one, but copy() keeps the existing seed.
 * This keeps quickPicks and featuredArtist stable across state updates within a session.
 * availableResultFilters is declared in the body, so equals, hashCode and copy ignore it.
 */
data class BrowseUiState(
    val query: String = "",
    val feedSongs: List<SongWithArtist> = emptyList(),
    val searchSongs: List<SongWithArtist> = emptyList(),
    val searchAlbums: List<Album> = emptyList(),
    val searchPlaylists: List<Playlist> = emptyList(),
    val recentSongs: List<SongWithArtist> = emptyList(),
    val upcomingReleases: List<Album> = emptyList(),
    val presavedAlbumIds: Set<String> = emptySet(),
    val followingSongs: List<SongWithArtist> = emptyList(),
    val popularSongs: List<SongWithArtist> = emptyList(),
    val topArtists: List<ArtistSummary> = emptyList(),
    val featured: ArtistSummary? = null,
    val newAlbums: List<Album> = emptyList(),
    val weeklyChart: List<SongWithArtist> = emptyList(),
    val weeklyPlayCounts: Map<String, Long> = emptyMap(),
    val weeklyPreviousRanks: Map<String, Int> = emptyMap(),
    val genreArt: Map<String, GenreArt> = emptyMap(),
    val madeForYou: List<GeneratedPlaylist> = emptyList(),
    val recommendations: Recommendations = Recommendations(),
    val artists: List<ArtistSummary> = emptyList(),
    val recentSearches: List<RecentSearchEntry> = emptyList(),
    val exploreFilter: SearchFilter = SearchFilter.ALL,
    val exploreArtists: List<ArtistSummary> = emptyList(),
    val exploreSongs: List<SongWithArtist> = emptyList(),
    val exploreAlbums: List<Album> = emptyList(),
    val explorePlaylists: List<Playlist> = emptyList(),
    val exploreTopSongs: List<SongWithArtist> = emptyList(),
    val exploreTopAlbums: List<Album> = emptyList(),
    val exploreTopAlbumPlays: Map<String, Long> = emptyMap(),
    val newReleases: List<StarterItem> = emptyList(),
    val newReleasesLoaded: Boolean = false,
    /** Ids of new releases by artists this listener follows. */
    val newReleasesFromFollowed: Set<String> = emptySet(),
    val isBrowseLoading: Boolean = false,
    /** Non-null when a genre page is open. */
    val browsingGenre: String? = null,
    val genreSongs: List<SongWithArtist> = emptyList(),
    val genreAlbums: List<Album> = emptyList(),
    /** False until [genreAlbums] has been fetched for the open genre. */
    val genreAlbumsLoaded: Boolean = false,
    val genrePlaylists: List<Playlist> = emptyList(),
    /** Non-null when a curated tag is open. */
    val browsingTag: String? = null,
    val tagSongs: List<SongWithArtist> = emptyList(),
    val officialPlaylists: List<Playlist> = emptyList(),
    val featuredPlaylists: List<Playlist> = emptyList(),
    val popularPlaylists: List<Playlist> = emptyList(),
    /** playlistId → save count. */
    val playlistSaveCounts: Map<String, Long> = emptyMap(),
    /** Per-playlist previews, keyed by playlist id. */
    val playlistPreviews: Map<String, PlaylistPreview> = emptyMap(),
    val playlistsAreTrending: Boolean = false,
    /** Ids of playlists the current user has saved. */
    val savedPlaylistIds: Set<String> = emptySet(),
    /** Ids of songs the current user has liked. */
    val likedSongIds: Set<String> = emptySet(),
    /** The starter grid. */
    val starterSongs: List<StarterItem> = emptyList(),
    val starterLoaded: Boolean = false,
    val starterIsPersonal: Boolean = false,
    /** null until resolved. */
    val isNewListener: Boolean? = null,
    val suggestedArtists: SuggestedArtists = SuggestedArtists(),
    /** Ids of artists the listener follows. */
    val followedArtistIds: Set<String> = emptySet(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    /** Seeds the per-session Quick Picks and featured-artist shuffles. */
    val sessionSeed: Long = Random.nextLong()
) {
    /** Search results while searching, otherwise the feed. */
    val songs: List<SongWithArtist>
        get() = if (isSearching) searchSongs else feedSongs

    // All search filters, in declaration order.
    val availableResultFilters: List<SearchFilter> = SearchFilter.entries

    /** Quick Picks — a 4-song grid sourced from this week's chart and the most-played
     *  songs: artist-diverse, playable songs only, shuffled per [sessionSeed]. */
    val quickPicks: List<SongWithArtist>
        get() {
            // At most 40 candidates: 20 from the chart and 20 from popular songs. When a song is
            // in both, distinctBy keeps the chart copy. Unplayable songs are dropped before
            // shuffling. Random(sessionSeed) gives the same order every time this getter runs for
            // the same seed and inputs. Example: if the pool holds 6 songs by only 3 artists, the
            // first 3 picks are one per artist. The 4th is the next unused song in shuffled order,
            // even if its artist repeats. Liked songs are picked only after all unliked ones, but
            // the one-per-artist pass comes first, so an artist's first song can be a liked one.
            // Empty inputs give an empty list, and fewer than 4 candidates give fewer than 4
            // picks.
            val pool = (weeklyChart.take(20) + popularSongs.take(20))
                .distinctBy { it.id }
                .filter { it.isPlayable }
                .shuffled(Random(sessionSeed))
            // Put never-liked songs first; ones the user already liked are the
            // demoted tail.
            val ordered = pool.filterNot { it.id in likedSongIds } +
                    pool.filter { it.id in likedSongIds }
            // Artist-diverse first, then fill to 4 if diversity left gaps.
            return (ordered.distinctBy { it.artistId } + ordered).distinctBy { it.id }.take(4)
        }

    // The explicit featured artist, else a random one of the first 8 top artists
    // with a non-blank avatar; re-shuffles per session.
    val featuredArtist: ArtistSummary?
        get() = featured ?: topArtists.filter { !it.avatarPath.isNullOrBlank() }
            .take(8).shuffled(Random(sessionSeed + 1)).firstOrNull()

    // Number of songs the current user has liked.
    val likedCount: Int get() = likedSongIds.size

    /** True when any Made For You playlist has a positive signal. */
    val hasRealPersonalisation: Boolean
        get() = madeForYou.any { it.signal > 0 }

    /** True when the starter grid has songs to render. */
    val showStarter: Boolean
        get() = starterSongs.isNotEmpty()

    /** True once any populated home section has data. */
    val hasHomeContent: Boolean
        get() = starterSongs.isNotEmpty()
            || recentSongs.isNotEmpty()
            || upcomingReleases.isNotEmpty()
            || madeForYou.isNotEmpty()
            || officialPlaylists.isNotEmpty()
            || featuredPlaylists.isNotEmpty()
            || newReleases.isNotEmpty()
            || weeklyChart.isNotEmpty()

    /** True when the query is non-blank. */
    val isSearching: Boolean get() = query.isNotBlank()

    /** Per-filter result count. */
    fun resultCount(filter: SearchFilter): Int = when (filter) {
        // All-tab sums across every tab.
        SearchFilter.ALL -> searchArtistsOnly.size + searchSongs.size +
            searchAlbums.size + searchPlaylists.size + searchListeners.size
        // ARTISTS and LISTENERS split artists by isListener with no overlap, so ALL counts each
        // artist exactly once. For example, 5 artists including 2 listeners gives ARTISTS 3 and
        // LISTENERS 2.
        SearchFilter.ARTISTS -> searchArtistsOnly.size
        SearchFilter.SONGS -> searchSongs.size
        SearchFilter.ALBUMS -> searchAlbums.size
        SearchFilter.PLAYLISTS -> searchPlaylists.size
        SearchFilter.LISTENERS -> searchListeners.size
    }

    /** Search artist results that are not listeners; [searchListeners] holds the
     *  `isListener` rows. */
    val searchArtistsOnly: List<ArtistSummary>
        get() = artists.filter { !it.isListener }
    // Together with searchArtistsOnly, this covers every entry in artists. Both are re-filtered on
    // each access rather than cached.
    val searchListeners: List<ArtistSummary>
        get() = artists.filter { it.isListener }
}
