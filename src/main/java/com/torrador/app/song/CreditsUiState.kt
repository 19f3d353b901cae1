package com.torrador.app.song

import com.torrador.app.album.Album

/**
 * Estado de la pantalla de créditos de una canción: la canción abierta, su
 * álbum, si el álbum está guardado y los artistas seguidos.
 */
data class CreditsUiState(
    val song: SongWithArtist? = null,
    val album: Album? = null,
    val isAlbumSaved: Boolean = false,
    val followedArtistIds: Set<String> = emptySet(),
) {
    /**
     * Open whenever a song is set; album, saved flag and followed artists never affect it.
     */
    val isOpen: Boolean get() = song != null
}
