/*
 * Builds a user's personalised browse sections from their recent listening, followed artists,
 * profile genres and new releases, and publishes them into one state flow. All loading runs in a
 * single coroutine that starts from the stored user id. After each section is ready it is copied
 * into the current BrowseUiState, so earlier sections appear while later queries are still
 * running. New releases are ranked with the tier helper, which puts followed artists ahead of
 * preferred genres. A repository failure falls back to an empty list, an empty set or null instead
 * of stopping the load.
 */
package com.torrador.app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.album.AlbumRepository
import com.torrador.app.album.PresaveRepository
import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import com.torrador.app.song.Timestamps
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BrowseViewModel(
    private val feedRepository: FeedRepository,
    private val followRepository: FollowRepository,
    private val listeningEvents: ListeningEventRepository,
    private val albumRepository: AlbumRepository,
    private val presaveRepository: PresaveRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BrowseUiState())
    val uiState: StateFlow<BrowseUiState> = _uiState.asStateFlow()

    private var userId: String? = null

    private fun loadPersonalSections() {
        // Without a user id nothing is loaded and the state keeps its defaults.
        val requester = userId ?: return
        viewModelScope.launch {
            // Keeps each candidate together with its sort time and tier, so both can be sorted and
            // the tier read back afterwards.
            class Ranked(val item: StarterItem, val millis: Long, val tier: Int)

            val recentIds = listeningEvents.recentSongIds(requester).getOrDefault(emptyList())
            val recentSongs = if (recentIds.isEmpty()) {
                emptyList()
            } else {
                val byId = feedRepository.songsByIds(recentIds).getOrDefault(emptyList()).associateBy { song -> song.id }
                // Rebuilds the list in the order of recentIds rather than the order the songs
                // query returns, and drops ids that have no matching song.
                recentIds.mapNotNull(byId::get)
            }
            _uiState.update { state -> state.copy(explorePreferredSources = recentSongs) }

            val followedArtistIds = followRepository.followedArtistIds(requester).getOrDefault(emptyList())
            val followedSongs = if (followedArtistIds.isEmpty()) {
                emptyList()
            } else {
                feedRepository.songsByArtistIds(followedArtistIds).getOrDefault(emptyList())
            }
            _uiState.update { state -> state.copy(followedFallbackSongs = followedSongs) }

            val ownArtistId = feedRepository.artistByUserId(requester).getOrNull()?.id
            val newReleaseCutoff = lastReleaseFriday().minus(java.time.Duration.ofDays(7))
            val releasedSongs = feedRepository.newReleases(newReleaseCutoff).getOrDefault(emptyList())
            val releasedAlbums = albumRepository.releasedSince(newReleaseCutoff).getOrDefault(emptyList())
            // These are album ids; singles whose albumId is among them are filtered out below, so
            // a song already shown through its album isn't listed twice.
            val albumSongIds = releasedAlbums.mapTo(mutableSetOf()) { album -> album.id }
            val followedSet = followedArtistIds.toSet()
            val profile = profileRepository.getProfile(requester).getOrNull()
            val deliberateGenres = profile?.favouriteGenres.orEmpty()
            val listenedGenres = recentSongs.mapNotNull { song -> song.genre }.groupingBy { genre -> genre }
                .eachCount().entries.sortedByDescending { (_, count) -> count }.take(3).map { (genre, _) -> genre }
            val preferredGenres = (deliberateGenres + listenedGenres)
                .map { genre -> genre.trim().lowercase() }.toSet()

            val releaseItems = releasedAlbums
                .filter { album -> album.artist?.id != ownArtistId }
                .map { album ->
                    Ranked(
                        StarterItem.Record(album),
                        Timestamps.millisForSort(album.createdAt),
                        tier(followedSet, preferredGenres, album.artistId, album.genre),
                    )
                }
            val singleItems = releasedSongs
                .filter { song -> song.artist?.id != ownArtistId && song.albumId !in albumSongIds }
                .map { song ->
                    Ranked(
                        StarterItem.Track(song),
                        Timestamps.millisForSort(song.createdAt),
                        tier(followedSet, preferredGenres, song.artistId, song.genre),
                    )
                }

            // Followed-artist releases first, genre matches second, everything else after.
            // Newest first within each tier.
            val ranked = (releaseItems + singleItems)
                .sortedWith(compareBy<Ranked> { it.tier }.thenByDescending { it.millis })
                .take(12)
            val newReleasesItems = ranked.map { it.item }
            // Only followed-artist items are marked as preferred, not genre matches.
            val preferredSongIds = ranked.filter { it.tier == 0 }.mapTo(mutableSetOf()) { it.item.id }

            _uiState.update { state ->
                state.copy(
                    newReleasesItems = newReleasesItems,
                    newReleasesLoaded = true,
                    newReleasesPreferredSongIds = preferredSongIds,
                )
            }

            val frequentArtistIds = recentSongs.groupingBy { song -> song.artistId }.eachCount()
                .filter { (_, count) -> count >= 2 }.keys
            val followAlbums = albumRepository.upcomingByArtistIds(
                (followedArtistIds + frequentArtistIds).distinct(),
            ).getOrDefault(emptyList())
            // Skips the presave query when there are no upcoming albums.
            val presaved = if (followAlbums.isEmpty()) {
                emptySet()
            } else {
                presaveRepository.presavedAmong(requester, followAlbums.map { album -> album.id })
                    .getOrDefault(emptySet())
            }
            _uiState.update { state ->
                state.copy(upcomingFromFollowing = followAlbums, presavedIds = presaved)
            }
        }
    }

    /** 0 from someone the user follows, 1 from a genre they lean toward, 2 otherwise. */
    private fun tier(followed: Set<String>, preferredGenres: Set<String>, artistId: String?, genre: String?): Int = when {
        artistId != null && artistId in followed -> 0
        // A null genre gives null, which the String set never contains, so the item falls to tier
        // 2.
        genre?.trim()?.lowercase() in preferredGenres -> 1
        else -> 2
    }
}
