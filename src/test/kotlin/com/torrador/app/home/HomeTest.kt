/*
 * Seeds another user's artist, one song with three plays this week and an official playlist before
 * each test. Then it checks the home screen, search and two repositories against those rows. The
 * UI tests sign in, scroll the home list and poll with waitUntil. The chart and save tests call
 * FeedRepository and PlaylistSaveRepository directly inside runBlocking, with no sign-in, and
 * compare their Result values with exact numbers. "Refresh data" is tested on both the home
 * shelves and the FeedViewModel, because the new rows reach neither without it.
 */
package com.torrador.app.home

import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onFirst
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.feed.FeedViewModel
import com.torrador.app.playlist.PlaylistSaveRepository
import com.torrador.app.signedInAccount
import com.torrador.app.song.FeedRepository
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.now
import com.torrador.stubs.obj
import com.torrador.stubs.text
import com.torrador.stubs.uuid
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant

/** The home shelves and search, through the signed-in app. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Set in seed() and read by the chart test, which compares play counts keyed by this id.
     */
    private lateinit var songId: String

    /** Another user's artist with one song played this week, and an official playlist. */
    @Before
    fun seed() {
        val owner = uuid()
        Db.insert("profiles", obj("id" to owner, "username" to "nova"), null)
        val artist = Db.insert("artist_profiles", obj("user_id" to owner, "artist_name" to "Nova Lights", "follower_count" to 3), null)!!["id"].text!!
        songId = Db.insert("songs", obj("artist_id" to artist, "title" to "Golden Hour", "audio_path" to "a.mp3", "genre" to "pop"), null)!!["id"].text!!
        // No listened_at is given, so these three plays count as this week's. The chart test
        // expects exactly 3 for this song.
        repeat(3) { Db.insert("listening_events", obj("user_id" to owner, "song_id" to songId, "client_play_id" to uuid()), null) }
        // Marked official so that it qualifies for the Torrador playlist shelf that the first test
        // scrolls to.
        Db.insert("playlists", obj("user_id" to owner, "title" to "Torrador Picks", "is_official" to true), null)
    }

    /**
     * Polls for up to 15 s. performScrollToNode throws while no node with the text exists yet, for
     * example before a shelf has loaded, and runCatching turns that into false so the wait tries
     * again. onFirst takes the first scrollable node in the tree.
     */
    private fun scrollTo(text: String) {
        compose.waitUntil(15_000) {
            runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    @Test
    fun homeShowsTheChartAndThePlaylistShelves() {
        signedInAccount("ann@example.com")
        compose.waitForText("Home")
        scrollTo("Top charts")
        scrollTo("Golden Hour")
        scrollTo("Playlists by Torrador")
        scrollTo("Torrador Picks")
    }

    /** "Refresh data" brings in what the server gained since start-up, on the shelves and in the feed. */
    @Test
    fun refreshDataReloadsTheShelvesAndTheFeed() {
        signedInAccount("ann@example.com")
        val me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        compose.waitForText("Home")
        // Waiting for a seeded playlist means the start-up load has finished before the new rows
        // go in, so only the refresh can bring them.
        scrollTo("Torrador Picks")
        // Neither table is watched live: a new official playlist, and a follow of Nova dated before her song.
        val nova = Db.rows("artist_profiles").first()
        // nova["user_id"] is the seed's owner, so the new playlist belongs to the same account as
        // "Torrador Picks".
        Db.insert("playlists", obj("user_id" to nova["user_id"].text, "title" to "Late Picks", "is_official" to true), null)
        val yesterday = Instant.now().minus(Duration.ofDays(1)).toString()
        Db.insert("follows", obj("follower_user_id" to me, "artist_id" to nova["id"].text, "created_at" to yesterday), me)
        scrollTo("Refresh data")
        compose.click("Refresh data")
        // Reaching "Late Picks" shows that the shelves reloaded after the click.
        scrollTo("Late Picks")
        val feed = ViewModelProvider(compose.activity)[FeedViewModel::class.java]
        // The feed screen is not open, so the check reads the FeedViewModel state rather than the
        // screen.
        compose.waitUntil(15_000) { feed.uiState.value.items.any { it.title == "Golden Hour" } }
    }

    @Test
    fun searchFindsSongsAndArtistsAndRemembersTheQuery() {
        signedInAccount("ann@example.com")
        compose.click("Search")
        // The search screen has only one text field, which is what the matcher relies on.
        compose.onNode(hasSetTextAction()).performTextInput("gold")
        // The query waits out the 300 ms debounce on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitForText("Golden Hour")
        // An empty query shows the remembered searches instead of results. "gold" has to be among
        // them after the earlier search.
        compose.onNode(hasSetTextAction()).performTextClearance()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitForText("Recent searches")
        compose.waitForText("gold")
        // Removing the only remembered query empties the list, and the "Recent searches" header
        // goes with it.
        compose.click("Remove")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Recent searches").fetchSemanticsNodes().isEmpty() }

        // The second query matches an artist's name rather than a song title.
        compose.onNode(hasSetTextAction()).performTextInput("nova")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitForText("Nova Lights")
    }

    @Test
    fun weeklyChartCountsThisWeeksPlaysAndRanksLastWeek() = runBlocking {
        // This test signs no one in, so the first profile and artist rows are the ones seeded in
        // seed().
        val owner = Db.rows("profiles").first()["id"].text!!
        val artist = Db.rows("artist_profiles").first()["id"].text!!
        val older = Db.insert("songs", obj("artist_id" to artist, "title" to "Older", "audio_path" to "b.mp3"), null)!!["id"].text!!
        // Ten days back falls in the previous week. Seeding a row there is what gives
        // previousRanks something to rank.
        val lastWeek = Instant.now().minus(Duration.ofDays(10)).toString()
        Db.insert("listening_events", obj("user_id" to owner, "song_id" to older, "client_play_id" to uuid(), "listened_at" to lastWeek), null)
        Db.insert("listening_events", obj("user_id" to owner, "song_id" to songId, "client_play_id" to uuid(), "listened_at" to lastWeek), null)
        Db.insert("listening_events", obj("user_id" to owner, "song_id" to songId, "client_play_id" to uuid(), "listened_at" to lastWeek), null)
        // This week's plays: Golden Hour has 3 from the seed and Older has 1 from here, so the
        // chart orders them 3 over 1. Last week's plays: Golden Hour 2 and Older 1, giving
        // previous ranks 1 and 2.
        Db.insert("listening_events", obj("user_id" to owner, "song_id" to older, "client_play_id" to uuid(), "listened_at" to now()), null)

        // getOrThrow rethrows a failed Result, so a backend error fails the test with its own
        // exception.
        val chart = FeedRepository().topSongsThisWeek().getOrThrow()
        assertEquals(listOf("Golden Hour", "Older"), chart.songs.map { it.title })
        assertEquals(mapOf(songId to 3L, older to 1L), chart.plays)
        assertEquals(1, chart.previousRanks[songId])
        assertEquals(2, chart.previousRanks[older])
    }

    @Test
    fun saveCountsAndTrendingComeFromTheSaves() = runBlocking {
        val playlist = Db.rows("playlists").first()["id"].text!!
        // A second, private playlist owned by the same user, used to show that trending leaves
        // private playlists out.
        val other = Db.insert("playlists", obj("user_id" to Db.rows("profiles").first()["id"].text, "title" to "Hidden", "is_private" to true), null)!!["id"].text!!
        // Two new users each save both playlists, so each playlist ends with 2 saves.
        repeat(2) {
            val user = uuid()
            Db.insert("profiles", obj("id" to user, "username" to "u$it"), null)
            Db.insert("playlist_saves", obj("user_id" to user, "playlist_id" to playlist), user)
            Db.insert("playlist_saves", obj("user_id" to user, "playlist_id" to other), user)
        }
        val saves = PlaylistSaveRepository()
        assertEquals(mapOf(playlist to 2L, other to 2L), saves.saveCounts(listOf(playlist, other)).getOrThrow())
        // Private playlists never trend.
        assertEquals(listOf(playlist), saves.trending().getOrThrow())
        // Unlike trending, popular is expected to return the private playlist as well.
        assertTrue(saves.popular(12).getOrThrow().containsAll(listOf(playlist, other)))
    }
}
