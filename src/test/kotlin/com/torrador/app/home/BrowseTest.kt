/*
 * UI tests for the signed-in home and browse screens under Robolectric. The seed has an artist
 * account upload two pop songs and records listening events for them: three for "Golden Hour" and
 * one for "Blue Night". It then signs out and signs in a listener, waiting until BrowseViewModel
 * reports that listener as the viewer. Tests scroll the home list with retries and tap shelves,
 * pages and search. Their checks read PlayerViewModel's queue and current song, BrowseViewModel
 * state, or rows in the stub Db. Queues are compared as sets of titles, so the order within a
 * queue is not checked.
 */
package com.torrador.app.home

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.open
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.songWithAudio
import com.torrador.app.signedInAccount
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.Song
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.tap
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import com.torrador.stubs.uuid
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.Instant

/**
 * Playing from the home shelves and the browse pages, the starter
 * shelf, Made For You, pre-saving, following, saving playlists, recent plays, the account menu and
 * voice search, through the signed-in app.
 */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * Runs only through the rule chain below, inside BackendRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule wraps the inner one, so the backend is up before MainActivity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var artist: String
    private lateinit var golden: Song
    private lateinit var blue: Song
    private lateinit var me: String

    /**
     * Looked up on each read, so each call gets the instance scoped to the current activity.
     */
    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
    private val browse get() = ViewModelProvider(compose.activity)[BrowseViewModel::class.java]

    /**
     * An artist's account uploads two pop songs (Golden Hour played three times this week, Blue
     * Night once); then a listener who follows nobody signs in.
     */
    @Before
    fun seed() {
        AutoplayStore.setEnabled(false)
        signedInAccount("nova@example.com")
        artist = ownArtist("Nova Lights")
        golden = songWithAudio(artist, "Golden Hour", genre = "Pop")
        blue = songWithAudio(artist, "Blue Night", genre = "Pop")
        // Only one artist profile exists at this point, so the first row's user_id is the
        // uploading account.
        val owner = Db.rows("artist_profiles").first()["user_id"].text!!
        // Each event gets its own client_play_id, so the three inserts count as three separate
        // plays.
        repeat(3) { Db.insert("listening_events", obj("user_id" to owner, "song_id" to golden.id, "client_play_id" to uuid()), null) }
        Db.insert("listening_events", obj("user_id" to owner, "song_id" to blue.id, "client_play_id" to uuid()), null)
        // Clearing the session before the second sign-in makes the listener the only signed-in
        // user.
        runBlocking { SupabaseModule.client.auth.clearSession() }
        signedInAccount("ann@example.com")
        me = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
        // The app has moved on from the artist's session to the listener's.
        compose.waitUntil(15_000) { browse.viewerId() == me }
        // "Home" showing means the signed-in shell has drawn for the listener.
        compose.waitForText("Home")
    }

    private fun scrollTo(text: String) {
        compose.waitUntil(15_000) {
            // performScrollToNode throws while the text is not yet in the first scrollable list;
            // runCatching turns that into a retry until the 15-second limit.
            runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
        }
    }

    private fun clickFirst(text: String) {
        compose.waitForText(text)
        // The first matching node is clicked, because a title can appear on more than one shelf.
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    private fun waitForQueue(vararg titles: String) =
        compose.waitUntil(15_000) { player.playbackState.value.queue.map { it.title }.toSet() == titles.toSet() }

    @Test
    fun chartRowPlaysTheChartAndShuffleAllQueuesTheShelves() {
        scrollTo("Top charts")
        scrollTo("Golden Hour")
        // The chart shelf row: the chart plays from that song.
        compose.waitUntil(15_000) { browse.uiState.value.weeklyChart.size == 2 }
        // The last "Golden Hour" node is taken as the chart row; with three matching nodes, the
        // index is 2.
        val row = compose.onAllNodesWithText("Golden Hour").fetchSemanticsNodes().size - 1
        compose.onAllNodesWithText("Golden Hour")[row].performClick()
        compose.waitUntil(15_000) { player.currentSong.value?.id == golden.id }
        waitForQueue("Golden Hour", "Blue Night")

        scrollTo("Shuffle all")
        compose.click("Shuffle all")
        // The shuffle labels its queue "Shuffle", and the queue holds both songs.
        compose.waitUntil(15_000) { player.queueSource.value == "Shuffle" }
        waitForQueue("Golden Hour", "Blue Night")
    }

    @Test
    fun starterShelfPlaysAPick() {
        scrollTo("Start here")
        // The starter shelf has loaded both songs before a pick is made.
        compose.waitUntil(15_000) { browse.uiState.value.starterSongs.size == 2 }
        clickFirst("Blue Night")
        compose.waitUntil(15_000) { player.currentSong.value?.id == blue.id }
    }

    @Test
    fun madeForYouOpensAndPlays() {
        scrollTo("Recommended playlists for you")
        scrollTo("Fresh Finds")
        compose.click("Fresh Finds")
        compose.waitForText("New here, and barely played. Someone has to be first.")
        compose.onNodeWithContentDescription("Play").performClick()
        // Playing from the page labels the queue with the playlist's name.
        compose.waitUntil(15_000) { player.queueSource.value == "Fresh Finds" }
        waitForQueue("Golden Hour", "Blue Night")
    }

    @Test
    fun topChartsPageAndNewReleasesPlay() {
        compose.open(Destination.TopCharts)
        compose.waitForText("Blue Night")
        compose.onNodeWithContentDescription("Shuffle the chart").performClick()
        waitForQueue("Golden Hour", "Blue Night")

        // Pausing before leaving keeps the chart's playback from carrying over into the next
        // check.
        compose.runOnUiThread { player.pause() }
        compose.open(Destination.NewReleases)
        compose.waitForText("New releases")
        clickFirst("Blue Night")
        // A queue of exactly one shows that a new-release row plays only that song.
        compose.waitUntil(15_000) { player.currentSong.value?.id == blue.id && player.playbackState.value.queue.size == 1 }
    }

    @Test
    fun topChartsRowOpensTheSongMenuAndCredits() {
        compose.open(Destination.TopCharts)
        compose.waitForText("Blue Night")
        compose.tapIcon("More")
        compose.waitForText("Play next")
        val menu = ViewModelProvider(compose.activity)[SongMenuViewModel::class.java]
        // The asserted ids show that the first "More" icon is Golden Hour's row and the tapped
        // artist line belongs to Blue Night's.
        assertEquals(golden.id, menu.uiState.value.song?.id)
        // Closing the menu stops it from covering the rows before the next tap.
        compose.runOnUiThread { menu.close() }
        compose.tap("Nova Lights")
        compose.waitForText("Credits")
        assertEquals(blue.id, ViewModelProvider(compose.activity)[CreditsViewModel::class.java].uiState.value.song?.id)
    }

    @Test
    fun presaveAnUpcomingReleaseOfAFollowedArtist() {
        // The listener's catalogue watch has joined its channel before the album comes in.
        compose.waitUntil(15_000) {
            val albums = SupabaseModule.client.realtime.subscriptions.values.filter { "rt-albums" in it.topic }
            // Exactly one matching channel must exist, and it must be subscribed, before the test
            // inserts the album.
            albums.size == 1 && albums[0].status.value == RealtimeChannel.Status.SUBSCRIBED
        }
        Db.insert("follows", obj("follower_user_id" to me, "artist_id" to artist), me)
        // A release time five days ahead makes the album upcoming.
        val release = Instant.now().plus(Duration.ofDays(5)).toString()
        // The album is inserted without a user, and its generated id is taken from the returned
        // row.
        val album = Db.insert("albums", obj("artist_id" to artist, "title" to "Soon Album", "release_at" to release), null)!!["id"].text!!
        // The server counts the album's tracks from its songs.
        Db.insert("songs", obj("artist_id" to artist, "album_id" to album, "title" to "Soon One", "audio_path" to "s.mp3"), null)
        // The new album reloads the home sections live; a second reload racing the pre-save
        // could show a stale state, so "Refresh data" is not tapped.
        scrollTo("Coming soon")
        scrollTo("Pre-save")
        compose.click("Pre-save")
        compose.waitUntil(15_000) { Db.rows("album_presaves").any { it["album_id"].text == album && it["user_id"].text == me } }
        // After the tap, the button reads "Pre-saved", and tapping it removes the row again.
        compose.click("Pre-saved")
        compose.waitUntil(15_000) { Db.rows("album_presaves").none { it["album_id"].text == album } }
    }

    @Test
    fun followASuggestedArtist() {
        scrollTo("Artists for you")
        scrollTo("Follow")
        compose.click("Follow")
        // The suggested artist is the only artist, so the new follow row must point at it.
        compose.waitUntil(15_000) { Db.rows("follows").any { it["follower_user_id"].text == me && it["artist_id"].text == artist } }
        compose.waitForText("Following")
    }

    @Test
    fun saveAPublicPlaylistAndRefreshRecentPlays() {
        val owner = Db.rows("artist_profiles").first()["user_id"].text!!
        // The playlist belongs to the artist account and is flagged as official.
        val playlist = Db.insert("playlists", obj("user_id" to owner, "title" to "Torrador Picks", "is_official" to true), null)!!["id"].text!!
        // The view model is called directly twice: the first call saves and the second unsaves,
        // checked against playlist_saves each time.
        compose.runOnUiThread { browse.toggleSavePlaylist(playlist) }
        compose.waitUntil(15_000) { Db.rows("playlist_saves").any { it["playlist_id"].text == playlist && it["user_id"].text == me } }
        compose.runOnUiThread { browse.toggleSavePlaylist(playlist) }
        compose.waitUntil(15_000) { Db.rows("playlist_saves").none { it["playlist_id"].text == playlist } }

        // The new play is recorded for the listener, so after the refresh the recent list should
        // be exactly [Blue Night].
        Db.insert("listening_events", obj("user_id" to me, "song_id" to blue.id, "client_play_id" to uuid()), me)
        compose.runOnUiThread { browse.refreshRecentPlays() }
        scrollTo("Recent plays")
        compose.waitUntil(15_000) { browse.uiState.value.recentSongs.map { it.id } == listOf(blue.id) }
    }

    @Test
    fun accountMenuOpensSettings() {
        compose.click("Account")
        compose.click("Settings")
        compose.waitForText("Light background")
    }

    @Test
    fun voiceSearchTakesTheRecognisedQueryAndResultsPageFilters() {
        compose.click("Search")
        compose.onNodeWithContentDescription("Search by voice").performClick()
        // Robolectric does not run the recogniser; the test takes the started intent from the
        // shadow activity and answers it itself.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        val answer = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("golden"))
        // Returning RESULT_OK with the single result "golden" stands in for the recogniser's
        // reply.
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_OK, answer) }
        compose.waitUntil(15_000) { browse.uiState.value.query == "golden" }
        // Advances the main looper's clock by 400 ms so delayed work queued up to then runs before
        // the test waits for results.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.waitUntil(15_000) { browse.uiState.value.searchSongs.isNotEmpty() }

        compose.click("See all results")
        compose.waitForText("Top result")
        clickFirst("Albums")
        // Only songs match "golden", so the Albums filter shows its empty message.
        compose.waitForText("No albums matched that")
    }

    @Test
    fun exploreDoorsAndGenrePages() {
        compose.click("Search")
        compose.click("Artists")
        compose.waitForText("Nova Lights")
        compose.click("Follow")
        compose.waitUntil(15_000) { Db.rows("follows").any { it["follower_user_id"].text == me } }
        // Back leaves the Artists page and returns to the search screen with its doors.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

        compose.click("Genres")
        compose.waitForText("Top 100")
        scrollTo("Pop")
        compose.click("Pop")
        compose.waitForText("Golden Hour")
        compose.click("Playlists")
        // No playlist is tagged with the genre, so its Playlists filter shows the empty message.
        compose.waitForText("Nobody has made a playlist out of this genre yet.")

        // Back on the grid, its first door opens the weekly chart.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.click("Top 100")
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("Shuffle the chart")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tagPageListsTheTaggedSongs() {
        // Only Blue Night is tagged "chill".
        Db.insert("song_tags", obj("song_id" to blue.id, "tag" to "chill"), null)
        // The tag is selected in the view model before the page opens.
        compose.runOnUiThread { browse.onTagSelected("chill") }
        compose.open(Destination.TagPage("chill"))
        compose.waitForText("Blue Night")
        // No "Golden Hour" node on the tag page shows that untagged songs are left out.
        assertEquals(0, compose.onAllNodesWithText("Golden Hour").fetchSemanticsNodes().size)
    }
}
