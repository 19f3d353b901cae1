/*
 * Loads one song for its page and publishes everything the page shows as a single state flow.
 * open() resets the state, fetches the track, then runs the artist, lyrics and platform lookups in
 * parallel and applies them together. The songId field is shared state: each later step rechecks
 * it so that results from a superseded open() are dropped. Liked ids come from LikeStore through a
 * collector started in init.
 */
package com.torrador.app.song

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.listen.AlsoOnRepository
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.lyrics.LyricsRepository
import com.torrador.app.social.LikeStore

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the song page: the track itself, more by the same artist, the lyrics
 * and where else the song can be heard.
 */
class SongPageViewModel(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val lyricsRepository: LyricsRepository = LyricsRepository(),
    private val alsoOnRepository: AlsoOnRepository = AlsoOnRepository(),
    private val artworkStorage: ImageStorage = ImageStorage("song-artwork"),
    private val artistImageStorage: ImageStorage = ImageStorage("avatars")
) : ViewModel() {

    private val _uiState = MutableStateFlow(SongPageUiState())
    val uiState: StateFlow<SongPageUiState> = _uiState.asStateFlow()

    /**
     * Id of the song being shown; null before the first open() and briefly during retry().
     */
    private var songId: String? = null

    init {
        // Mirror the shared like store into the page state.
        viewModelScope.launch {
            LikeStore.likedSongIds.collect { ids ->
                _uiState.update { it.copy(likedSongIds = ids) }
            }
        }
    }

    fun open(songId: String) {
        // Reopening the same song is skipped only once it has loaded; after an error song is null,
        // so the fetch runs again.
        if (this.songId == songId && _uiState.value.song != null) return
        this.songId = songId
        // Starts from a fresh state but keeps the liked ids gathered by the init collector.
        _uiState.update { SongPageUiState(likedSongIds = it.likedSongIds) }

        viewModelScope.launch {
            val song = feedRepository.songsByIds(listOf(songId)).getOrElse {
                // The error is shown only if no other song was opened meanwhile; a fixed text is
                // used when the exception has no message.
                if (this@SongPageViewModel.songId != songId) return@launch
                _uiState.update { s ->
                    s.copy(isLoading = false, errorMessage = it.message ?: "This track isn't available.")
                }
                return@launch
            }.firstOrNull()
            // A later open() may have switched songs while this fetch ran.
            if (this@SongPageViewModel.songId != songId) return@launch

            if (song == null) {
                _uiState.update { it.copy(isLoading = false, errorMessage = "This track isn't available.") }
                return@launch
            }

            _uiState.update { it.copy(song = song, isLoading = false) }

            // The sections are started together and applied in one update,
            // so the page fills in as a group.
            val artistTracks = async {
                // A missing artist gives an empty list. For example, an artist with 10 tracks
                // including this one leaves 9 others, and the 6 most played are kept.
                song.artist?.id?.let { feedRepository.songsByArtist(it).getOrNull() }.orEmpty()
                    .filterNot { it.id == songId }
                    .sortedByDescending { it.playCount }
                    .take(6)
            }
            val lyrics = async {
                lyricsRepository.forSong(songId).getOrNull()?.lines?.map { it.text }.orEmpty()
            }
            val platforms = async { alsoOnRepository.forSong(songId, song.albumId) }

            val moreByArtist = artistTracks.await()
            val lines = lyrics.await()
            val links = platforms.await()
            // Awaiting all three first means one stale check covers every section.
            if (this@SongPageViewModel.songId != songId) return@launch

            _uiState.update {
                it.copy(
                    more = moreByArtist,
                    lyrics = lines,
                    alsoOn = ListenPlatforms.tidy(links)
                )
            }
        }
    }

    fun retry() {
        songId?.let {
            // Clearing the id gets past the same-song guard in open(), so the track is fetched
            // again even if already loaded.
            songId = null
            open(it)
        }
    }

    fun toggleLike(songId: String) {
        LikeStore.toggle(songId, viewModelScope)
    }

    /**
     * Each helper resolves a path against its own ImageStorage, one for artwork and one for artist
     * images.
     */
    fun artworkUrl(path: String) = artworkStorage.publicUrl(path)
    fun artistImageUrl(path: String) = artistImageStorage.publicUrl(path)
}
