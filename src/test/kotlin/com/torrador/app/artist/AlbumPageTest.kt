/*
 * UI tests for a release's page under Robolectric. Before each test, the setup seeds the stub Db
 * with an album of two numbered tracks and one external "also on" link, plus an EP whose release
 * time is three days ahead. Each test opens the page through Destination.AlbumPage and taps
 * controls. Its checks either poll Db rows (calling advance(50) on each poll), read
 * PlayerViewModel, SongMenuViewModel, CreditsViewModel or LibraryViewModel state, or inspect the
 * intents the activity started. The fields me, artist and songs are filled in by the setup and
 * read by the tests.
 */
package com.torrador.app.artist

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.open
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.advance
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.songWithAudio
import com.torrador.app.see
import com.torrador.app.signedInAccount
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.Song
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.assertImageShare
import com.torrador.app.song.nextStarted
import com.torrador.app.song.waitForStoryPreview
import com.torrador.app.song.waitWithClock
import com.torrador.app.started
import com.torrador.app.tap
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A release's page, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class AlbumPageTest {
    /**
     * Runs only through the rule chain below, inside BackendRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule wraps the inner one, so the backend exists before MainActivity launches and
     * outlives it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var me: String
    private lateinit var artist: String
    private lateinit var songs: List<Song>

    /**
     * Looked up on each read, so it always returns the instance scoped to the current activity.
     */
    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]

    /** The album "Low Tide" by Nova with two tracks and a Spotify link; the upcoming EP "Soon". */
    @Before
    fun setUp() {
        // Autoplay is switched off before the account signs in and the app starts loading.
        AutoplayStore.setEnabled(false)
        signedInAccount("fay@example.com")
        // The !! fails the setup at once if signing in left no current user.
        me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        compose.waitForText("Library")
        artist = ownArtist("Nova")
        val spotify = obj("spotify" to "https://open.spotify.com/album/lowtide")
        // The album row is inserted as the signed-in user, with a track count of 2 and a map
        // holding the external link.
        Db.insert("albums", obj("id" to "low", "artist_id" to artist, "title" to "Low Tide", "track_count" to 2, "also_on" to spotify), me)
        songs = listOf("Harbour Lights", "Salt Air").map { songWithAudio(artist, it) }
        // The loop links each song to the album with a 1-based track number, so "Harbour Lights"
        // is track 1 and "Salt Air" is track 2.
        songs.forEachIndexed { i, song ->
            Db.update("songs", obj("album_id" to "low", "track_number" to i + 1)) { it["id"].text == song.id }
        }
        // Instant.toString gives an ISO-8601 time three days ahead, which makes "Soon" an upcoming
        // release that offers a pre-save rather than a save.
        val later = Instant.now().plus(3, ChronoUnit.DAYS).toString()
        Db.insert("albums", obj("id" to "soon", "artist_id" to artist, "title" to "Soon", "release_kind" to "ep", "release_at" to later), me)
    }

    private fun openLowTide() {
        compose.open(Destination.AlbumPage("low"))
        // Waiting for the second track's title means both tracks have loaded before the test goes
        // on.
        compose.see("Salt Air")
    }

    @Test
    fun opensARelease() {
        openLowTide()
        compose.see("Low Tide")
        compose.see("Nova")
        compose.see("Harbour Lights")
    }

    @Test
    fun playsTheAlbumAndATrack() {
        openLowTide()
        compose.tapIcon("Play")
        // A queue of two means the whole album was queued; the assertions that follow check that
        // it is labelled by the album title and starts at track 1.
        compose.waitUntil(15_000) { player.playbackState.value.queue.size == 2 }
        assertEquals("Low Tide", player.queueSource.value)
        assertEquals(songs[0].id, player.playbackState.value.songId)
        compose.tap("Salt Air")
        compose.waitUntil(15_000) { player.playbackState.value.songId == songs[1].id }
        // Pausing stops the player from running on after the test's checks.
        compose.runOnUiThread { player.pause() }
    }

    @Test
    fun opensATracksMenuAndCredits() {
        openLowTide()
        compose.tapIcon("More options")
        compose.waitForText("Play next")
        // The menu holding track 1 shows that the tapped icon was the first row's.
        assertEquals(songs[0].id, ViewModelProvider(compose.activity)[SongMenuViewModel::class.java].uiState.value.song?.id)
        // Closing the menu stops it from covering the page before the next tap.
        compose.runOnUiThread { ViewModelProvider(compose.activity)[SongMenuViewModel::class.java].close() }
        // The last "Nova" is the second track's credit line.
        compose.tap("Nova")
        compose.waitForText("Credits")
        assertEquals(songs[1].id, ViewModelProvider(compose.activity)[CreditsViewModel::class.java].uiState.value.song?.id)
    }

    @Test
    fun savesAndUnsavesTheAlbum() {
        openLowTide()
        compose.tap("Save")
        // Polls until a save row exists for this user and album "low"; each poll calls
        // advance(50).
        compose.waitUntil(10_000) { advance(50); Db.rows("album_saves").any { it["user_id"].text == me && it["album_id"].text == "low" } }
        // The Library follows the save both ways.
        val library = ViewModelProvider(compose.activity)[LibraryViewModel::class.java]
        compose.waitUntil(10_000) { advance(50); library.uiState.value.savedAlbums.map { it.id } == listOf("low") }
        // Once saved, the button reads "Saved", and tapping it removes the save.
        compose.tap("Saved")
        compose.waitUntil(10_000) { advance(50); Db.rows("album_saves").isEmpty() }
        compose.waitUntil(10_000) { advance(50); library.uiState.value.savedAlbums.isEmpty() }
    }

    @Test
    fun preSavesAnUpcomingRelease() {
        // Another listener's pre-save: the page shows its count once its pre-save state has loaded,
        // which would otherwise overwrite the tap's count if it came back after the tap.
        val gus = Db.insert("profiles", obj("id" to java.util.UUID.randomUUID().toString(), "username" to "gus"), null)!!["id"].text!!
        Db.insert("album_presaves", obj("user_id" to gus, "album_id" to "soon"), gus)
        compose.open(Destination.AlbumPage("soon"))
        // The page shows one waiting before the tap and two after, so the tap added to the loaded
        // count rather than replacing it.
        compose.see("1 waiting")
        compose.tap("Pre-save")
        compose.waitUntil(10_000) { advance(50); Db.rows("album_presaves").any { it["user_id"].text == me && it["album_id"].text == "soon" } }
        compose.see("2 waiting")
    }

    @Test
    fun likesATrack() {
        openLowTide()
        compose.tapIcon("Like")
        // The first "Like" icon belongs to track 1, as the matching song_id shows.
        compose.waitUntil(10_000) { advance(50); Db.rows("likes").any { it["user_id"].text == me && it["song_id"].text == songs[0].id } }
    }

    @Test
    fun showsTheCoverFullScreen() {
        openLowTide()
        compose.tapIcon("Cover")
        // The overlay names the image by the release's title.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Low Tide")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun sharesTheReleaseAndPostsItAsAStory() {
        openLowTide()
        compose.tapIcon("Share")
        compose.tap("Share")
        // The chooser wraps the real share intent in EXTRA_INTENT, and the shared text sits in
        // that inner intent.
        val text = compose.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Low Tide — on Torrador\nhttps://"))
        compose.tapIcon("Share")
        compose.tap("Story")
        compose.waitForStoryPreview()
        compose.click("Share to Stories")
        var started: Intent? = null
        // nextStarted throws until an intent has been started; runCatching turns that into null,
        // so the wait keeps polling.
        compose.waitWithClock { started = runCatching { nextStarted() }.getOrNull(); started != null }
        assertTrue(assertImageShare(started!!).getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Low Tide — on Torrador"))
    }

    @Test
    fun opensAnAlsoOnLink() {
        openLowTide()
        compose.tap("Spotify")
        // The link opens as an ACTION_VIEW intent whose data is the URL stored in the album's
        // "also_on" map.
        assertEquals("https://open.spotify.com/album/lowtide", compose.started(Intent.ACTION_VIEW).dataString)
    }
}
