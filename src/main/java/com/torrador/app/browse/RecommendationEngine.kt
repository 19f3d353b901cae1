package com.torrador.app.browse

import com.torrador.app.social.FollowRepository
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import com.torrador.app.song.SongWithArtist

/**
 * Builds personalised shelves from what the listener plays, what they like
 * and whom they follow.
 *
 * Everything is weighted, not filtered. One song set on repeat should tilt
 * the shelves, not collapse them onto that song.
 */
class RecommendationEngine(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val listeningEvents: ListeningEventRepository = ListeningEventRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
) {

    private companion object {
        /** How many artists "Artists to follow" offers at most. */
        const val SUGGESTED_ARTISTS = 8
        // What a liked song counts for against a played one.
        const val LIKE_WEIGHT = 3
        // A play weighs a third of a like. A followed artist outranks a song on
        // repeat.
        const val FOLLOW_WEIGHT = 4
        const val PLAY_WEIGHT = 1
        // How many songs a shelf holds at most.
        const val SHELF_SIZE = 12
    }

    /**
     * Produces the shelves for [userId], most specific first. Empty when there
     * is no signal yet.
     */
    suspend fun build(userId: String, likedSongIds: Set<String>): Recommendations {
        // A failed lookup degrades to no signal rather than failing the whole build.
        val recent = listeningEvents.recentSongIds(userId, 60).getOrDefault(emptyList())
        val followedArtists = followRepository.followedArtistIds(userId).getOrDefault(emptyList())
        // Deduplicated so a song both played and liked is fetched once; its weight still combines
        // both signals.
        val signalIds = (recent + likedSongIds).distinct()
        if (signalIds.isEmpty() && followedArtists.isEmpty()) {
            return Recommendations()
        }

        val signalSongs = feedRepository.songsByIds(signalIds).getOrDefault(emptyList())

        val genreScores = mutableMapOf<String, Int>()
        val artistScores = mutableMapOf<String, Int>()
        val artistNames = mutableMapOf<String, String?>()

        for (song in signalSongs) {
            // A song both liked and recently played counts 3 + 1 = 4, the same as one follow, so a
            // follow alone ties with a liked song on repeat.
            val weight =
                (if (song.id in likedSongIds) LIKE_WEIGHT else 0) +
                    (if (song.id in recent) PLAY_WEIGHT else 0)
            // Songs returned that are in neither set add nothing to genre or artist scores.
            if (weight == 0) continue

            song.genre?.let { genreScores[it] = (genreScores[it] ?: 0) + weight }
            artistScores[song.artistId] = (artistScores[song.artistId] ?: 0) + weight
            song.artist?.artistName?.let { artistNames[song.artistId] = it }
        }

        // Following an artist is the clearest signal there is, so it outweighs
        // anything played.
        for (artistId in followedArtists) {
            // An artist who is both followed and played adds this on top of their song weights.
            artistScores[artistId] = (artistScores[artistId] ?: 0) + FOLLOW_WEIGHT
        }

        val shelves = mutableListOf<RecommendationShelf>()
        // Liked songs are plainly not new to this listener, so they never
        // resurface in a shelf that is supposed to point at unheard music.
        val heard = (signalIds + likedSongIds).toSet()

        // Most-loved artist first.
        val topArtistId = artistScores.maxByOrNull { it.value }?.key
        // Artists known only through follows have no entry in artistNames, so if one of them
        // scores highest, the artist shelf is skipped.
        val topArtistName = topArtistId?.let(artistNames::get)
        if (topArtistId != null && topArtistName != null) {
            val byArtist = feedRepository.songsByArtist(topArtistId).getOrDefault(emptyList())
                .filter { it.isPlayable && !it.awaitingCollab && it.id !in heard }
                .take(SHELF_SIZE)
            if (byArtist.isNotEmpty()) {
                shelves += RecommendationShelf("Because you listen to $topArtistName", byArtist)
            }
        }

        // Then the genre they keep coming back to, for variety.
        val topGenre = genreScores.maxByOrNull { it.value }?.key
        // This shelf still leaves out the top-scoring artist's songs when no artist shelf was
        // added above.
        if (topGenre != null) {
            val byGenre = feedRepository.songsByGenre(topGenre).getOrDefault(emptyList())
                .filter { it.id !in heard && it.artistId != topArtistId }
                .take(SHELF_SIZE)
            if (byGenre.isNotEmpty()) {
                shelves += RecommendationShelf("More $topGenre", byGenre)
            }
        }

        // This can be empty even when there was signal, if every shelf came back empty after
        // filtering.
        return Recommendations(shelves)
    }

    /**
     * Artists worth following, derived from what [userId] listens to rather
     * than a global "popular" list.
     *
     * Genres come from liked + listened songs, and the artists suggested are
     * those who release in the top genre, which the listener does not already
     * follow and which are not the listener's own artist profile. A listener
     * with no signal yet falls back to their stated genres, then to whatever is
     * played most.
     */
    suspend fun artistsToFollow(
        userId: String,
        likedSongIds: Set<String>,
        statedGenres: List<String>,
        ownArtistId: String?,
        limit: Int = SUGGESTED_ARTISTS,
    ): SuggestedArtists {
        val recent = listeningEvents.recentSongIds(userId, 60).getOrDefault(emptyList())
        val alreadyFollowing = followRepository.followedArtistIds(userId).getOrDefault(emptyList()).toSet()
        val signalIds = (recent + likedSongIds).distinct()

        // With no signal, the song fetch is skipped entirely.
        val signalSongs = if (signalIds.isEmpty()) {
            emptyList()
        } else {
            feedRepository.songsByIds(signalIds).getOrDefault(emptyList())
        }

        val genreScores = mutableMapOf<String, Int>()
        for (song in signalSongs) {
            val weight = (if (song.id in likedSongIds) LIKE_WEIGHT else 0) +
                (if (song.id in recent) PLAY_WEIGHT else 0)
            if (weight == 0) continue
            song.genre?.let { genreScores[it] = (genreScores[it] ?: 0) + weight }
        }

        // On a score tie, maxByOrNull keeps the first genre inserted, which follows the order
        // songsByIds returned.
        val topGenre = genreScores.maxByOrNull { it.value }?.key
        // Stated genres are used only when listening gives no genre at all, and blank entries are
        // skipped.
        val genre = topGenre ?: statedGenres.firstOrNull { it.isNotBlank() }

        val pool = if (genre != null) {
            feedRepository.songsByGenre(genre, limit = 60).getOrDefault(emptyList())
        } else {
            // No signal and no tags yet: fall back to what is played most.
            feedRepository.mostPlayed(limit = 60).getOrDefault(emptyList())
        }

        // Songs -> the artists behind them, ranked by how often each shows up.
        val candidates = pool
            .mapNotNull { it.artist }
            .filter { it.id !in alreadyFollowing && it.id != ownArtistId }
            .groupBy { it.id }
            .values
            .sortedByDescending { it.size }
            .mapNotNull { it.firstOrNull() }
            .take(limit * 2) // a little slack, for listeners filtered out below

        // A listener is never suggested as an artist, however popular. Filter
        // before shrinking to the suggestion count so a filtered-out listener
        // doesn't quietly leave the shelf short.
        val ids = candidates.map { it.id }
        // Fetches up to limit * 2 candidates, e.g. 16 for the default 8, so dropping listeners
        // below can still leave a full shelf.
        val artists = feedRepository.artistsByIds(ids).getOrDefault(emptyList())
        return SuggestedArtists(
            artists = artists.filter { !it.isListener }.take(limit),
        )
    }

}
