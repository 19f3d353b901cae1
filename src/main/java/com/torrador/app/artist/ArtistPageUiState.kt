package com.torrador.app.artist

import com.torrador.app.album.Album
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.playlist.Playlist
import com.torrador.app.profile.ListenerStats
import com.torrador.app.profile.SocialLinks
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.SongWithArtist
import com.torrador.app.song.Timestamps
import com.torrador.app.ui.components.ArtistRole

/**
 * The lazy properties below are computed once per instance from its constructor values. copy()
 * builds a new instance, so they follow any changed field. Body properties take no part in equals,
 * hashCode or toString.
 */
data class ArtistPageUiState(
    val artist: ArtistSummary? = null,
    val isVerified: Boolean = false,
    /** Number for the "founding" badge, if any. */
    val foundingNumber: Int? = null,
    /** Membership date for the artist, if known. */
    val memberSince: String? = null,
    val favouriteSongs: List<SongWithArtist> = emptyList(),
    val songOfWeek: SongWithArtist? = null,
    val recentPlays: List<SongWithArtist> = emptyList(),
    val topArtists: List<TopArtist> = emptyList(),
    val listenerStats: com.torrador.app.profile.ListenerStats? = null,
    val topListenedArtist: ArtistSummary? = null,
    /** "artist" or "listener". */
    val accountType: String = "artist",
    /** Staff member flag. */
    val isStaff: Boolean = false,
    /** The artist's role; defaults to INDEPENDENT. */
    val artistRole: ArtistRole = ArtistRole.INDEPENDENT,
    val backgroundPath: String? = null,
    val backgroundTone: String = "dark",
    val songs: List<SongWithArtist> = emptyList(),
    val popularSongs: List<SongWithArtist> = emptyList(),
    val albums: List<Album> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val artistLikedSongs: List<SongWithArtist> = emptyList(),
    val likedSongIds: Set<String> = emptySet(),
    val isFollowing: Boolean = false,
    val followerCount: Long = 0,
    val followingCount: Long = 0,
    val ownerUserId: String? = null,
    val isOwnPage: Boolean = false,
    /** Whether the viewer has blocked this artist. */
    val isBlocked: Boolean = false,
    /** Whether this artist has blocked the viewer. */
    val isBlocking: Boolean = false,
    val spotlightSongId: String? = null,
    val spotlightAlbumId: String? = null,
    /** Albums where this artist is a guest on someone else's release. */
    val guestAlbums: List<Album> = emptyList(),
    /** True once the guest-album query has returned. */
    val guestAlbumsLoaded: Boolean = false,
    /** Followers this listener shares with the viewer. */
    val mutualFollowers: List<ArtistSummary> = emptyList(),
    /** The artist's external links (null if not loaded). */
    val socialLinks: SocialLinks? = null,
    /** Streaming-service listen links, keyed by service. */
    val listenLinks: Map<String, String>? = null,
    val selectedTab: ArtistTab = ArtistTab.OVERVIEW,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val isOffline: Boolean = false,
) {
    val isListener get() = accountType == "listener"
    /** Only the playable songs. */
    val releasedSongs: List<SongWithArtist> get() = songs.filter { it.isPlayable }

    /** Songs this artist is the credited lead artist on; all songs if the artist is unknown. */
    val ownSongs: List<SongWithArtist> by lazy {
        val id = artist?.id
        // With no artist, every song counts as the artist's own.
        if (id != null) songs.filter { it.artistId == id } else songs
    }

    /** Sum of play counts over distinct songs. */
    val totalPlays: Long by lazy {
        // A song listed twice adds its play count once: two entries of one song at 10 plays give
        // 10, not 20.
        songs.distinctBy { it.id }.sumOf { it.playCount }
    }

    /** The spotlight pick — a song or an album chosen for the page.
     *  Null if unset or not found. */
    val artistPick: SpotlightItem? get() {
        // A song pick wins over an album pick. A song id that matches no song falls through to the
        // album id instead of returning null.
        spotlightSongId?.let { sid ->
            songs.firstOrNull { it.id == sid }?.let {
                return SpotlightItem.Track(
                    it,
                    if (it.isPlayable) "Single" else "Coming soon",
                    it.creditLine,
                )
            }
        }
        // An album id that matches no album returns null here.
        spotlightAlbumId?.let { aid ->
            return (albums.firstOrNull { it.id == aid })?.let {
                // A blank description falls back to the album artist's name, or to an empty string
                // if there is none.
                SpotlightItem.Release(
                    it,
                    it.description?.takeUnless { d -> d.isBlank() }
                        ?: it.artist?.artistName.orEmpty(),
                )
            }
        }
        return null
    }

    /** The artist's releases as uniform cards: their albums and guest albums,
     *  plus songs not on any album, with upcoming albums marked "Coming soon".
     *  Sorted newest first. */
    val releases: List<ReleaseCard> by lazy {
        // Sort by release date, falling back to the upload date.
        val albumCards = (albums + guestAlbums).distinctBy { it.id }.map { a ->
            val dateStr = a.releaseAt ?: a.createdAt
            // distinctBy keeps the first entry, so an album in both lists is built from albums,
            // not guestAlbums. Upcoming albums show "Coming soon" instead of their kind.
            ReleaseCard(
                id = a.id, title = a.title,
                kind = if (!a.isUpcoming) releaseKindLabel(a.releaseKind) else "Coming soon",
                year = yearOf(dateStr), artworkPath = a.coverPath,
                isAlbum = true, isExplicit = a.isExplicit,
                sortKey = Timestamps.millisForSort(dateStr),
            )
        }
        // Songs on an album appear only through that album's card.
        val songCards = songs.filter { it.albumId == null }.map { s ->
            val dateStr = s.releaseAt ?: s.createdAt
            ReleaseCard(
                id = s.id, title = s.title,
                kind = if (s.isPlayable) "Single" else "Coming soon",
                year = yearOf(dateStr), artworkPath = s.artworkPath, isAlbum = false,
                isExplicit = s.isExplicit, song = s,
                sortKey = Timestamps.millisForSort(dateStr),
            )
        }
        (albumCards + songCards).sortedByDescending { it.sortKey }
    }

    /** Releases this artist is credited on but doesn't lead — guest appearances on
     *  someone else's album, plus singles whose credit isn't theirs. */
    val featuredOn: List<ReleaseCard> by lazy {
        // Without an artist id no song can be told apart from the artist's own, so the list is
        // empty. isAboutEmpty then ignores featured releases.
        val id = artist?.id ?: return@lazy emptyList()
        val guestAlbumCards = guestAlbums.map { a ->
            val dateStr = a.releaseAt ?: a.createdAt
            // Unlike in releases, upcoming guest albums keep their kind label here.
            ReleaseCard(
                id = a.id, title = a.title,
                kind = releaseKindLabel(a.releaseKind),
                year = yearOf(dateStr), artworkPath = a.coverPath,
                isAlbum = true, isExplicit = a.isExplicit,
                byArtist = a.artist?.artistName,
                sortKey = Timestamps.millisForSort(dateStr),
            )
        }
        // Only songs with no album that someone else leads. Their card always reads "Single",
        // whatever isPlayable says.
        val collabCards = songs.filter { it.artistId != id && it.albumId == null }.map { s ->
            val dateStr = s.releaseAt ?: s.createdAt
            ReleaseCard(
                id = s.id, title = s.title, kind = "Single",
                year = yearOf(dateStr), artworkPath = s.artworkPath, isAlbum = false,
                isExplicit = s.isExplicit, song = s, byArtist = s.artist?.artistName,
                sortKey = Timestamps.millisForSort(dateStr),
            )
        }
        (guestAlbumCards + collabCards).sortedByDescending { it.sortKey }
    }

    /** Whether the About tab has nothing to show: no about text, no featured
     *  releases, no social links and no listen links. */
    val isAboutEmpty: Boolean by lazy {
        (artist == null || !artist.hasAbout)
            && featuredOn.isEmpty()
            && (socialLinks == null || socialLinks.isEmpty)
            && (listenLinks == null || listenLinks.isEmpty())
    }

}
