package com.torrador.app.artist

import com.torrador.app.song.SongWithArtist

/**
 * Riga unificata per le card di brani e album: entrambi hanno cover, titolo
 * e anno, ma campi diversi da leggere — qui li appiattiamo in un unico shape.
 *
 * Per le righe-canzone ([song] non nullo) si può indicare anche il nome
 * dell'artista ([byArtist]).
 */
data class ReleaseCard(
    val id: String,
    val title: String,
    val kind: String,
    val year: String?,
    val artworkPath: String?,
    val isAlbum: Boolean,
    val isExplicit: Boolean = false,
    val song: SongWithArtist? = null,
    val byArtist: String? = null,
    // Chiave usata per ordinare la lista; visibile solo all'interno del modulo.
    internal val sortKey: Long,
)
