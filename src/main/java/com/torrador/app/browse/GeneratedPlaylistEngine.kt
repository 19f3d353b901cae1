package com.torrador.app.browse

import com.torrador.app.profile.ProfileRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeRepository
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.ListeningEventRepository
import com.torrador.app.song.SongWithArtist
import java.time.Duration
import java.time.Instant
import java.time.LocalTime

/**
 * Builds personalised shelves from listening history, likes, follows and the
 * listener's profile.
 */
class GeneratedPlaylistEngine(
    private val feedRepository: FeedRepository = FeedRepository(),
    private val listeningEvents: ListeningEventRepository = ListeningEventRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val likeRepository: LikeRepository = LikeRepository(),
    private val profileRepository: ProfileRepository = ProfileRepository()
) {

    /** Chooses every shelf this listener should see right now. */
    suspend fun chooseFor(userId: String): List<StoredPlaylist> {
        // One read of the listen log, split into recent and older plays.
        val history = listeningEvents.playHistory(userId).getOrElse { emptyList() }
        val now = Instant.now()
        val recent = mutableMapOf<String, Int>()
        val older = mutableMapOf<String, Int>()
        history.forEach { event ->
            val listenedAt = event.listenedAt ?: return@forEach
            val instant = parseTimestamp(listenedAt) ?: return@forEach
            // toDays truncates, so a play 30 days and 23 hours old still counts as recent, and a
            // timestamp in the future gives a negative age and also lands in recent. Plays older
            // than STALE_DAYS are ignored entirely.
            val age = Duration.between(instant, now).toDays()
            when {
                age <= RECENT_DAYS -> recent.merge(event.songId, 1, Int::plus)
                age <= STALE_DAYS -> older.merge(event.songId, 1, Int::plus)
            }
        }

        // Every shelf shares this stamp as generatedAt.
        val nowStamp = System.currentTimeMillis()

        // Everything this listener has played, for freshness checks.
        val heard = (recent + older).keys

        // Both shelves are always built, even empty. hydrate drops them if they end up with no
        // tracks.
        val personal = listOfNotNull(onRepeat(recent, nowStamp), newFromArtists(userId, nowStamp))
        val fresh = freshFinds(heard, nowStamp)
        val seen = heard + fresh?.songIds.orEmpty()

        val shelves = personal + genreShelves(
            userId,
            recent.toMutableMap().apply { older.forEach { (id, count) -> merge(id, count, Int::plus) } },
            nowStamp
        )
        val closing = listOfNotNull(
            fresh,
            timeOfDay(heard, exclude = fresh?.songIds.orEmpty().toSet(), stamp = nowStamp)
        )

        // Shelves are ordered personal, genre, Fresh Finds, time of day. hydrate keeps this order
        // among ties because the sort is stable.
        return (shelves + closing)
            .map { it.copy(songIds = it.songIds.take(MAX_TRACKS)) }
    }

    /** Turns stored shelves into displayable ones. Deleted or removed tracks
     *  drop out here, and a shelf that ends up empty is dropped with them. */
    suspend fun hydrate(stored: List<StoredPlaylist>): List<GeneratedPlaylist> {
        // Ids are made distinct so each track is fetched once across all shelves.
        val ids = stored.flatMap { it.songIds }.distinct()
        // If the fetch fails, the map is empty and every shelf drops out.
        val byId = if (ids.isEmpty()) emptyMap()
        else feedRepository.songsByIds(ids)
            .getOrElse { emptyList() }
            .filter { it.isPlayable && !it.awaitingCollab }
            .associateBy { it.id }

        return stored
            .filterNot { it.id in RetiredShelves }
            .map { playlist ->
                val tracks = playlist.songIds.mapNotNull { byId[it] }
                // The stored shelf is kept alongside so the sort can read its signal.
                playlist to GeneratedPlaylist(
                    id = playlist.id,
                    title = playlist.title,
                    description = playlist.description,
                    songs = tracks.take(MAX_TRACKS),
                    generatedAt = playlist.generatedAt,
                    signal = playlist.signal
                )
            }
            .filter { (_, built) -> !built.isEmpty }
            // Strongest evidence first, then the fuller shelf.
            .sortedWith(
                compareByDescending<Pair<StoredPlaylist, GeneratedPlaylist>> { it.first.signal }
                    .thenByDescending { it.second.songCount }
            )
            .map { it.second }
    }

    // ---- the shelves themselves ------------------------------------------

    /** Seeds from the first liked song and everyone featured on it. */
    private suspend fun becauseYouLiked(userId: String, heard: Set<String>, stamp: Long): StoredPlaylist? {
        val seed = feedRepository.songsByIds(
            likeRepository.likedSongIds(userId).getOrElse { emptyList() }.take(1)
        ).getOrElse { emptyList() }.firstOrNull() ?: return null

        val artistIds = listOf(seed.artistId) +
            seed.features.filter { it.isAccepted }.mapNotNull { it.artist?.id }
        val pool = feedRepository.latestFromArtists(artistIds.distinct(), MAX_TRACKS.toLong())
            .getOrElse { emptyList() }
            .filter { it.id != seed.id }

        val picks = pool.preferUnheard(heard)
        if (picks.isEmpty()) return null
        return StoredPlaylist(
            id = "because-liked",
            title = "Because you liked ${seed.title}",
            description = "More from everyone on that track.",
            songIds = picks.map { it.id },
            generatedAt = stamp,
            signal = 2
        )
    }

    /** Brand-new music that is still quiet, least played first. */
    private suspend fun freshFinds(heard: Set<String>, stamp: Long): StoredPlaylist? {
        // Sorting before preferUnheard keeps the least-played tracks first within both the unheard
        // and heard halves.
        val picks = feedRepository.freshUploads().getOrElse { emptyList() }
            .sortedBy { it.playCount }
            .preferUnheard(heard)
        if (picks.isEmpty()) return null
        return StoredPlaylist(
            id = "fresh-finds",
            title = "Fresh Finds",
            description = "New here, and barely played. Someone has to be first.",
            songIds = picks.map { it.id },
            generatedAt = stamp
        )
    }

    /** Picks a genre by the local hour rather than the listening history. */
    private suspend fun timeOfDay(heard: Set<String>, exclude: Set<String>, stamp: Long): StoredPlaylist? {
        // This uses the system default time zone. Hours 22 to 4 fall to the Late Night branch.
        val hour = LocalTime.now().hour
        val (title, genre) = when (hour) {
            in 5..10 -> "Morning" to "Indie"
            in 11..16 -> "Afternoon" to "Pop"
            in 17..21 -> "Evening" to "R&B"
            else -> "Late Night" to "Hip-Hop/Rap"
        }
        val byGenre = feedRepository.songsByGenre(genre, RECENT_DAYS * 2)
            .getOrElse { emptyList() }
            .filterNot { it.id in exclude }
        // preferUnheard never empties a non-empty list, so the fallback runs only when the genre
        // yields nothing after exclusions.
        val picks = byGenre.preferUnheard(heard)
            .ifEmpty {
                // Fall back to fresh uploads rather than showing nothing.
                feedRepository.freshUploads().getOrElse { emptyList() }
                    .filterNot { it.id in exclude }
                    .preferUnheard(heard)
            }
        if (picks.isEmpty()) return null
        // The description names the genre only when the genre query supplied the picks.
        return StoredPlaylist(
            id = "time-of-day",
            title = title,
            description = if (byGenre.isNotEmpty()) "$genre for the hour." else "Something for the hour.",
            songIds = picks.map { it.id },
            generatedAt = stamp
        )
    }

    /**
     * Shelves are ordered by play count, and signal counts repeats. {a:3, b:1, c:2} gives a, c, b
     * with signal 2.
     */
    private fun onRepeat(plays: Map<String, Int>, stamp: Long): StoredPlaylist =
        StoredPlaylist(
            id = "on-repeat",
            title = "On Repeat",
            description = if (plays.isEmpty()) "Fills in as you play things more than once."
            else "The tracks you keep coming back to.",
            songIds = plays.entries.sortedByDescending { it.value }.take(MAX_TRACKS).map { it.key },
            generatedAt = stamp,
            signal = plays.values.count { it > 1 }
        )

    private fun rediscover(older: Map<String, Int>, recent: Map<String, Int>, stamp: Long): StoredPlaylist {
        val picks = older.entries
            .filterNot { it.key in recent }
            .sortedByDescending { it.value }
            .take(MAX_TRACKS)
        return StoredPlaylist(
            id = "rediscover",
            title = "Rediscover",
            description = if (picks.isEmpty()) "Comes back to you once you have a bit of history here."
            else "You played these a lot once. Worth another listen.",
            songIds = picks.map { it.key },
            generatedAt = stamp
        )
    }

    private suspend fun newFromArtists(userId: String, stamp: Long): StoredPlaylist {
        val ids = followRepository.followedArtistIds(userId).getOrElse { emptyList() }
        val songs = if (ids.isEmpty()) emptyList()
        else feedRepository.songsByArtistIds(ids, MAX_TRACKS.toLong())
            .getOrElse { emptyList() }
        // signal is the number of followed artists, so following many ranks this shelf high in
        // hydrate.
        return StoredPlaylist(
            id = "new-from-following",
            title = "New From Artists",
            description = if (songs.isEmpty()) "Follow some artists and their releases land here."
            else "The latest from everyone you follow.",
            songIds = songs.map { it.id },
            generatedAt = stamp,
            signal = ids.size
        )
    }

    /**
     * One shelf per genre the listener actually touches.
     *
     * Where the taste comes from, in order:
     *  - what they have played (a tally, so a dominant genre is visible)
     *  - what they asked for at onboarding, padding the list out to three
     *  - nothing at all, which is a new listener and gets a single
     *    "start anywhere" shelf instead of three empty ones
     */
    private suspend fun genreShelves(
        userId: String,
        plays: Map<String, Int>,
        stamp: Long
    ): List<StoredPlaylist> {
        val heard = plays.keys
        val liked = likeRepository.likedSongIds(userId)
            .getOrElse { emptyList() }
            .toSet()

        // Only the first 40 played ids are looked up. Recent ones come first, because the map sum
        // keeps insertion order.
        val playedSongs = if (heard.isEmpty()) emptyList()
        else feedRepository.songsByIds(heard.take(MAX_TRACKS))
            .getOrElse { emptyList() }

        // Tally the plays by genre; the genre with the most plays wins.
        val played = playedSongs
            .mapNotNull { song -> song.genre?.let { it to (plays[song.id] ?: 1) } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, counts) -> counts.sum() }
            .maxByOrNull { it.value }?.key

        // Onboarding picks fill out the list after the most-played genre.
        val withSign = profileRepository.getProfile(userId).getOrNull()
            ?.favouriteGenres
            ?.filter { it.isNotBlank() }
            .orEmpty()
        // The played genre comes first, then the onboarding picks, with duplicates removed and the
        // list capped at three. Played "Pop" with picks ["Rock", "Pop", "Jazz"] gives [Pop, Rock,
        // Jazz].
        val genres = (listOfNotNull(played) + withSign).distinct().take(GENRE_SHELVES)

        // This happens only when there is no played genre and no non-blank onboarding pick.
        if (genres.isEmpty()) {
            // Nothing to tailor: one general shelf instead.
            val picks = feedRepository.mostPlayed(MAX_TRACKS.toLong()).getOrElse { emptyList() }
                .preferUnheard(heard + liked)
            if (picks.isEmpty()) return emptyList()
            return listOf(
                StoredPlaylist(
                    id = "discover",
                    title = "Discover",
                    description = "New to you. Play a few things and this follows your taste.",
                    songIds = picks.map { it.id },
                    generatedAt = stamp
                )
            )
        }

        // A track lands on at most one genre shelf.
        val claimed = mutableSetOf<String>()
        // Earlier genres claim their tracks first. Only the picks (at most 40) are claimed, so
        // genre songs past that cap can still reach a later shelf. A genre with no picks is
        // skipped, so there may be fewer than three shelves.
        return genres.mapNotNull { genre ->
            val songs = feedRepository.songsByGenre(genre)
                .getOrElse { emptyList() }
                .filterNot { it.id in claimed }
            val picks = songs.preferUnheard(heard + liked)
            if (picks.isEmpty()) return@mapNotNull null
            claimed += picks.map { it.id }

            val fromPlays = genre == played
            // The id is a slug of the genre, so "Hip-Hop/Rap" becomes "genre-hip-hop-rap".
            StoredPlaylist(
                id = "genre-${genre.lowercase().replace(Regex("[^a-z0-9]+"), "-")}",
                title = "More $genre",
                description = if (fromPlays) "Tracks in the genre you play most, that you have not heard."
                else "Based on what you picked when you signed up.",
                songIds = picks.map { it.id },
                generatedAt = stamp,
                // How many times you played this genre.
                signal = if (fromPlays) playedSongs.filter { it.genre == genre }.sumOf { plays[it.id] ?: 1 } else 1
            )
        }
    }

    // ---- assembly helpers ------------------------------------------------

    /** Unheard before heard, but never returns nothing: a shelf of tracks
     *  you have played is still a shelf, and it is better than no shelf. */
    private fun List<SongWithArtist>.preferUnheard(heard: Set<String>, limit: Int = MAX_TRACKS): List<SongWithArtist> {
        // partition keeps the input order in both halves, so any earlier sort survives. The result
        // is empty only when the receiver is.
        val (unheard, repeats) = partition { it.id !in heard }
        return (unheard + repeats).take(limit)
    }

    /**
     * Every timestamp is read as UTC. A missing zone gets "Z" appended, while any non-zero offset
     * such as "+02:00" fails to parse, so that event is skipped.
     */
    private fun parseTimestamp(raw: String): Instant? = runCatching {
        val normalised = when {
            raw.endsWith("Z") -> raw
            raw.endsWith("+00:00") -> raw.removeSuffix("+00:00") + "Z"
            raw.endsWith("+00") -> raw.removeSuffix("+00") + "Z"
            else -> raw + "Z"
        }
        Instant.parse(normalised)
    }.getOrNull()

    private companion object {
        const val RECENT_DAYS = 30L
        // The 60-day genre window is RECENT_DAYS times two, so changing RECENT_DAYS moves it too.
        const val STALE_DAYS = 240L
        // At most this many genre shelves.
        const val GENRE_SHELVES = 3
        const val MAX_TRACKS = 40
    }
}
