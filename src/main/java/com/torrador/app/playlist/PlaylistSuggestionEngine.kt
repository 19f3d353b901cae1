package com.torrador.app.playlist

import com.torrador.app.song.FeedRepository
import com.torrador.app.song.SongWithArtist

/**
 * Recomendaciones para una playlist: dada la mezcla actual y los gustos del listener,
 * propone un pool de canciones que pueden encajar, para que el creador arme la lista.
 *
 * Reglas:
 *  - Lista con canciones: leer qué artistas y géneros predominan y traer más de eso de ahí.
 *  - Lista vacía: canciones de los géneros que el listener escucha; si no hay, las más reproducidas.
 *  - Filtrar las que ya están en la lista; quitar duplicados.
 *
 * Aislado del backend por [FeedRepository].
 */
class PlaylistSuggestionEngine(
    private val feedRepository: FeedRepository = FeedRepository(),
) {

    /**
     * @param songs canciones ya en la playlist (puede llegar vacía).
     * @param listenerGenres géneros de interés del listener (de su perfil).
     * @param poolSize tamaño del pool a proponer.
     */
    suspend fun suggestFor(
        songs: List<SongWithArtist>,
        listenerGenres: List<String> = emptyList(),
        poolSize: Int = POOL,
    ): List<SongWithArtist> {
        // An empty playlist has no artists or genres to weigh, so it goes down a separate path.
        if (songs.isEmpty()) return suggestForEmpty(listenerGenres, poolSize)

        val playlistIds = songs.map { it.id }.toSet()
        // Insertion order is kept, and the sort is stable, so weight ties rank by first appearance
        // in the playlist.
        val artistWeight = LinkedHashMap<String, Int>()
        val genreWeight = LinkedHashMap<String, Int>()
        for (s in songs) {
            // Each song adds its weight. Two songs by one artist give 6, while three songs of one
            // genre give only 3.
            artistWeight[s.artistId] = (artistWeight[s.artistId] ?: 0) + ARTIST_WEIGHT
            s.genre?.takeIf { it.isNotBlank() }?.let {
                genreWeight[it] = (genreWeight[it] ?: 0) + GENRE_WEIGHT
            }
        }
        val topArtists = artistWeight.entries.sortedByDescending { it.value }
            .take(ARTISTS_CONSIDERED).map { it.key }
        val topGenres = genreWeight.entries.sortedByDescending { it.value }
            .take(GENRES_CONSIDERED).map { it.key }

        val candidates = ArrayList<SongWithArtist>()
        if (topArtists.isNotEmpty()) {
            // A failed fetch counts as an empty list, so one failing call never aborts the
            // suggestion.
            candidates += feedRepository.songsByArtistIds(topArtists, 40L)
                .getOrDefault(emptyList())
        }
        topGenres.forEach { genre ->
            candidates += feedRepository.songsByGenre(genre, 30L)
                .getOrDefault(emptyList())
        }

        // A song scores its artist weight plus its genre weight. An artist seen twice in a genre
        // seen once scores 6 + 1 = 7, and unseen artists score only by genre.
        return candidates
            .asSequence()
            .filterNot { it.id in playlistIds }
            .distinctBy { it.id }
            // score para ordenar: refuerzo por señal (artista > género)
            .sortedByDescending { s ->
                (artistWeight[s.artistId] ?: 0) + (s.genre?.let { genreWeight[it] } ?: 0)
            }
            .take(poolSize)
            .toList()
    }

    /** Playlist vacía: canciones de los géneros del listener, o las más reproducidas si no hay. */
    private suspend fun suggestForEmpty(listenerGenres: List<String>, poolSize: Int): List<SongWithArtist> {
        val genres = listenerGenres.filter { it.isNotBlank() }.take(GENRES_CONSIDERED)
        val candidates = ArrayList<SongWithArtist>()
        for (g in genres) {
            candidates += feedRepository.songsByGenre(g, 30L).getOrDefault(emptyList())
        }
        // Falls back to most played when no usable genre exists or every genre fetch came back
        // empty or failed.
        if (candidates.isEmpty()) {
            candidates += feedRepository.mostPlayed(40L).getOrDefault(emptyList())
        }
        // Shuffled instead of scored, so repeated calls can propose different pools.
        return candidates.distinctBy { it.id }.shuffled().take(poolSize)
    }

    private companion object {
        const val ARTISTS_CONSIDERED = 6
        const val GENRES_CONSIDERED = 3
        const val ARTIST_WEIGHT = 3   // la mezcla pesa más por artista que por género
        const val GENRE_WEIGHT = 1
        const val POOL = 25
    }
}
