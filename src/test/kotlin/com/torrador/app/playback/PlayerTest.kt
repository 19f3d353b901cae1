/*
 * Drives the player through the real MainActivity under Robolectric, against the test backend.
 * Each test signs in, seeds three songs backed by silent WAV audio, and starts them as one queue
 * through PlayerViewModel. It then works the mini player, Now Playing and the queue editor by
 * their text and content descriptions. Every check waits on PlayerViewModel's playbackState or
 * currentSong, because controller updates arrive asynchronously after a click. playAll has to run
 * before any control is used: it leaves the queue paused on its first song, so the simulated clock
 * cannot move playback on during a test.
 */
package com.torrador.app.playback

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.data.playback.RepeatMode
import com.torrador.app.signedInAccount
import com.torrador.app.song.Song
import com.torrador.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Playing a queue, the transport controls, editing the queue, Now Playing and the mini player. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule sets up first and tears down last, so the backend and the bound service exist
     * before the activity launches and outlive it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Filled in setUp in the order First Light, Second Wind, Third Eye; the tests index into it by
     * that order.
     */
    private lateinit var songs: List<Song>
    /**
     * A getter, so each read asks the activity's ViewModelProvider and gets the same
     * PlayerViewModel for as long as the activity lives; it can only be read once the activity
     * exists.
     */
    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]

    @Before
    fun setUp() {
        // Autoplay is left to its own test; here the queue stays as played.
        AutoplayStore.setEnabled(false)
        signedInAccount("pat@example.com")
        // Waits for the signed-in home screen before seeding rows, so the sign-in has completed.
        compose.waitForText("Library")
        val artist = ownArtist()
        // Each song gets its own upload path from its title, such as audio/second-wind.wav, 600
        // seconds long by default.
        songs = listOf("First Light", "Second Wind", "Third Eye").map { songWithAudio(artist, it) }
    }

    private fun playAll() {
        // Runs on the UI thread; the artist name given is ownArtist's default, and the source
        // label is checked later as queueSource.
        compose.runOnUiThread { player.playAll(songs.map { PlayableTrack(it, "Ana", null) }, source = "Test queue") }
        // The 15 seconds cover the controller connecting to the bound service and loading all
        // three items.
        compose.waitUntil(15_000) { player.playbackState.value.queue.size == 3 }
        // Paused, so the simulated clock doesn't carry the queue on while the test works the controls.
        compose.runOnUiThread { player.pause() }
        compose.waitUntil(5_000) { !player.playbackState.value.isPlaying }
    }

    /** Taps the player bar, the lowest "First Light" on screen (a shelf above may list the song too). */
    private fun openFromPlayerBar() {
        compose.waitForText("First Light")
        // boundsInRoot.top grows downwards, so the node with the largest top is the lowest on
        // screen.
        val bar = compose.onAllNodesWithText("First Light").fetchSemanticsNodes().maxBy { it.boundsInRoot.top }
        // Matching by semantics id clicks exactly that node, not whichever First Light node is
        // found first.
        compose.onNode(SemanticsMatcher("the player bar") { it.id == bar.id }).performClick()
    }

    @Test
    fun playQueueShowsMiniPlayerAndNowPlaying() {
        playAll()
        val state = player.playbackState.value
        assertEquals(songs[0].id, state.songId)
        assertEquals(0, state.queueIndex)
        assertEquals("Test queue", player.queueSource.value)
        openFromPlayerBar()
        // Now Playing counts as open once its Close player control exists, and as closed once that
        // control is gone.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Close player").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Close player").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Close player").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun transportControls() {
        playAll()
        openFromPlayerBar()
        // Next is offered only inside Now Playing, so the test waits for that screen before
        // clicking.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Next").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Next").performClick()
        compose.waitUntil(5_000) { player.currentSong.value?.id == songs[1].id }
        assertEquals(1, player.playbackState.value.queueIndex)
        // At the start of a song (paused, so it stays there) Previous goes back one.
        compose.onNodeWithContentDescription("Previous").performClick()
        compose.waitUntil(5_000) { player.currentSong.value?.id == songs[0].id }
        // The repeat button's description names the current mode and each click moves it on: off,
        // then all, then one.
        compose.onNodeWithContentDescription("Repeat off").performClick()
        compose.waitUntil(5_000) { player.playbackState.value.repeatMode == RepeatMode.ALL }
        compose.onNodeWithContentDescription("Repeat all").performClick()
        compose.waitUntil(5_000) { player.playbackState.value.repeatMode == RepeatMode.ONE }
        compose.onNodeWithContentDescription("Shuffle off").performClick()
        compose.waitUntil(5_000) { player.playbackState.value.shuffleEnabled }
        // Shuffle keeps the playing song first and reorders only what follows it.
        assertEquals(songs[0].id, player.playbackState.value.queue[0].songId)
        // Comparing as sets checks that shuffle neither dropped nor added a song, whatever order
        // follows the first.
        assertEquals(songs.map { it.id }.toSet(), player.playbackState.value.queue.map { it.songId }.toSet())
    }

    @Test
    fun editQueue() {
        playAll()
        openFromPlayerBar()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Queue").fetchSemanticsNodes().isNotEmpty() }
        // The queue editor's move and remove buttons carry the song title in their content
        // description.
        compose.onNodeWithContentDescription("Queue").performClick()
        compose.onNodeWithContentDescription("Move up Third Eye").performClick()
        // Moving Third Eye up one place swaps it with Second Wind: First, Second, Third becomes
        // First, Third, Second.
        compose.waitUntil(5_000) { player.playbackState.value.queue.map { it.title } == listOf("First Light", "Third Eye", "Second Wind") }
        compose.onNodeWithContentDescription("Remove Second Wind").performClick()
        compose.waitUntil(5_000) { player.playbackState.value.queue.size == 2 }
        // The playing song can't be removed.
        assertEquals(0, compose.onAllNodesWithContentDescription("Remove First Light").fetchSemanticsNodes().size)
        // Tapping a queue row jumps to that song; Third Eye is songs[2] whatever its place in the
        // edited queue.
        compose.onNodeWithText("Third Eye").performClick()
        compose.waitUntil(5_000) { player.currentSong.value?.id == songs[2].id }
    }
}
