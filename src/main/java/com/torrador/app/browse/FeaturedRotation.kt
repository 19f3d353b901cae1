package com.torrador.app.browse

import android.content.Context
import android.content.SharedPreferences
import com.torrador.app.song.ArtistSummary
import kotlin.math.ln
import kotlin.random.Random

object FeaturedRotation {

    private const val PREFS = "featured_rotation"
    private const val KEY_LAST = "last_id"
    private const val SHOWN_PREFIX = "shown_"

    /**
     * Null until init runs; until then no history is read or written, and every artist scores
     * zero.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Held in memory only, so the sticky pick lasts until the process ends.
     */
    private var pickedThisSession: String? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    /** The candidate pool: has an avatar, and isn't a listener account. */
    fun eligible(candidates: List<ArtistSummary>): List<ArtistSummary> =
        candidates.filter { !it.avatarPath.isNullOrBlank() && !it.isListener }

    /**
     * Picks one artist to feature. Once picked, the same artist is returned for the rest of the
     * session while it is still eligible. Returns null when the pool is empty.
     */
    fun pick(candidates: List<ArtistSummary>, seed: Long): ArtistSummary? {
        val pool = eligible(candidates)
        if (pool.isEmpty()) return null

        pickedThisSession?.let { sticky ->
            pool.firstOrNull { it.id == sticky }?.let { return it }
        }

        val last = prefs?.getString(KEY_LAST, null)
        // Skips the previous winner unless it is the only eligible artist.
        val candidatePool = pool.filter { it.id != last }.ifEmpty { pool }

        // The least recently shown artist wins; a seeded jitter, smaller for artists with more
        // followers, breaks ties.
        val random = Random(seed)
        val winner = candidatePool.minByOrNull { artist ->
            val lastShown = prefs?.getLong(SHOWN_PREFIX + artist.id, 0L) ?: 0L
            // The divisor is ln(followers + 1) + 1, at least 1, so salt stays below 1. Zero
            // followers gives a divisor of 1, and about 6.4 followers gives 3. One millisecond of
            // lastShown counts 1000, so salt only orders artists with equal timestamps.
            val salt = random.nextDouble() / (ln(artist.followerCount + 1.0) + 1.0)
            lastShown * 1000.0 + salt
        } ?: return null

        pickedThisSession = winner.id
        prefs?.edit()
            ?.putString(KEY_LAST, winner.id)
            ?.putLong(SHOWN_PREFIX + winner.id, System.currentTimeMillis())
            ?.apply()
        return winner
    }
}
