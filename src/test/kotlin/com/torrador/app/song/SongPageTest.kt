/*
 * Exercises the song page end to end under Robolectric. Tests seed songs, lyrics, albums and links
 * into the Db stub, open Destination.SongPage, then check the text on screen, the rows written
 * back, the player state or the intents started. One test skips the UI and drives LikeStore
 * directly, on a coroutine scope it owns, to check how concurrent toggles and a load racing a
 * clear settle. The rule chain and setUp put the backend first and the activity second, then reset
 * the FileProvider and sign in.
 */
package com.torrador.app.song

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.open
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.songWithAudio
import com.torrador.app.share.SharedLinks
import com.torrador.app.signedInAccount
import com.torrador.app.social.LikeStore
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Shared links, the song page, likes, credits and "also on". */
@RunWith(RobolectricTestRunner::class)
class SongPageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]

    @Before
    fun setUp() {
        resetFileProvider()
        signedInAccount("pat@example.com")
        compose.waitForText("Library")
    }

    @Test
    fun songPageShowsTheSongLyricsAndMoreByTheArtist() {
        val artist = otherArtist("Nora")
        // Extra pairs go straight into the songs row, here the genre and a play count for each
        // song.
        val id = song(artist, "Night Drive", "genre" to "synth", "play_count" to 1)
        song(artist, "Day Ride", "play_count" to 5)
        Db.insert("song_lyrics", obj("song_id" to id, "content" to "First line\nSecond line"), null)
        compose.open(Destination.SongPage(id))
        compose.waitForText("Night Drive")
        compose.waitForText("First line")
        // Matched as part of a longer text, not as a whole node.
        compose.waitForText("synth", substring = true)
        // Scrolls the artist section into view before its songs are looked for.
        compose.onNodeWithText("More by Nora").performScrollTo()
        compose.waitForText("Day Ride")
        // A missing song shows the failure with a retry.
        compose.open(Destination.SongPage("00000000-0000-0000-0000-000000000000"))
        compose.waitForText("This track isn't available.")
    }

    @Test
    fun playFromTheSongPageShowsPauseUntilPaused() {
        val song = songWithAudio(ownArtist(), "Night Drive")
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        compose.open(Destination.SongPage(song.id))
        compose.waitForText("Night Drive")
        compose.onNodeWithContentDescription("Play").performClick()
        // Tapping Play asks the player for this song: the state carries its id with playWhenReady
        // set.
        compose.waitWithClock { player.playbackState.value.songId == song.id && player.playbackState.value.playWhenReady }
        // The button shows pause while the page's song is asked to play, and play once it is paused.
        compose.waitWithClock(5_000) { compose.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isEmpty() }
        compose.runOnUiThread { player.pause() }
        compose.waitWithClock(5_000) { compose.onAllNodesWithContentDescription("Play").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun likeAndUnlikeFromTheSongPage() {
        val id = song(otherArtist("Nora"), "Night Drive")
        compose.open(Destination.SongPage(id))
        compose.waitForText("Night Drive")
        // Like writes a likes row for the signed-in user; the button then reads "Liked", and
        // tapping it removes the row again.
        compose.onNodeWithContentDescription("Like").performClick()
        compose.waitWithClock(5_000) { Db.rows("likes").any { it["song_id"].text == id && it["user_id"].text == myId() } }
        compose.onNodeWithContentDescription("Liked").performClick()
        compose.waitWithClock(5_000) { Db.rows("likes").none { it["song_id"].text == id } }
    }

    /** Likes keep each song's own outcome: a failed write takes back only its song, a late load stays out. */
    @Test
    fun aFailedLikeOrALateLoadLeavesTheOtherLikes() {
        val kept = song(otherArtist("Nora"), "Night Drive")
        val gone = "00000000-0000-0000-0000-000000000000"
        // A SupervisorJob, so one failing launch does not cancel its siblings on the scope.
        val job = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.Main + job)
        // Each poll idles the main looper, then checks that no coroutine launched on the scope is
        // still running; finished children drop out of job.children.
        fun settled() = compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); job.children.none() }
        // The initial load of the user's likes runs on this test's own scope, so settled can wait
        // for it.
        compose.runOnUiThread { LikeStore.load(myId(), scope) }
        settled()
        // Both hearts change before either write runs; the missing song's like fails.
        compose.runOnUiThread {
            LikeStore.toggle(gone, scope)
            LikeStore.toggle(kept, scope)
        }
        settled()
        // Only the song whose write succeeded stays in likedOrder.
        assertEquals(listOf(kept), LikeStore.likedOrder.value)
        // A load whose answer comes after the likes were cleared (an account switch) is dropped.
        compose.runOnUiThread {
            LikeStore.load(myId(), scope)
            LikeStore.clear()
        }
        settled()
        // After settling, the load that finished late has left likedOrder empty and isLoaded
        // false.
        assertEquals(emptyList<String>(), LikeStore.likedOrder.value)
        assertFalse(LikeStore.isLoaded.value)
    }

    @Test
    fun shareFromTheSongPageSendsTheCardWithTheLink() {
        val id = song(otherArtist("Nora"), "Night Drive")
        compose.open(Destination.SongPage(id))
        compose.waitForText("Night Drive")
        compose.onNodeWithContentDescription("Share").performClick()
        var chooser: Intent? = null
        // The same polling as the menu tests' started helper: a missing intent becomes null until
        // one is recorded or 15 s pass.
        compose.waitWithClock(15_000) { chooser = runCatching { nextStarted() }.getOrNull(); chooser != null }
        val send = assertImageShare(chooser!!)
        assertEquals("Night Drive by Nora — on Torrador\n${SharedLinks.forSong(id)}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun creditsFollowTheArtistAndSaveTheAlbum() {
        val artist = otherArtist("Nora")
        // The album belongs to the same artist, and the second song is placed on it, so the
        // credits list the album.
        val album = Db.insert("albums", obj("artist_id" to artist, "title" to "Late Hours"), null)!!["id"].text!!
        val id = song(artist, "Night Drive")
        song(artist, "Day Ride", "album_id" to album)
        compose.open(Destination.SongPage(id))
        compose.waitForText("Day Ride")
        // The credit line of a row opens its credits.
        compose.onAllNodesWithText("Nora")[1].performClick()
        compose.waitForText("Credits")
        compose.waitForText("Late Hours")
        compose.click("Follow")
        // Follow writes a follows row pairing the artist with the signed-in user.
        compose.waitWithClock(5_000) { Db.rows("follows").any { it["artist_id"].text == artist && it["follower_user_id"].text == myId() } }
        compose.click("Save")
        // Save writes an album_saves row, and the button then reads "Saved".
        compose.waitWithClock(5_000) { Db.rows("album_saves").any { it["album_id"].text == album && it["user_id"].text == myId() } }
        compose.waitForText("Saved")
        // The album opens its page.
        compose.click("Late Hours")
        // Tapping the album title navigates to AlbumPage with the album's id.
        compose.waitWithClock(5_000) { navigation.current.value == Destination.AlbumPage(album) }
    }

    @Test
    fun alsoOnLinkOpensOutside() {
        val url = "https://open.spotify.com/track/abc"
        // also_on is a map from platform key to URL; the page shows a labelled link for the key.
        val id = song(otherArtist("Nora"), "Night Drive", "also_on" to mapOf("spotify" to url))
        compose.open(Destination.SongPage(id))
        compose.waitForText("Spotify")
        compose.click("Spotify")
        // Called once without polling, so the view intent must already be recorded when the click
        // returns.
        val view = nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(url, view.dataString)
        // The song page stays on screen: the link opened outside the app instead of replacing the
        // page.
        assertTrue(compose.onAllNodesWithText("Night Drive").fetchSemanticsNodes().isNotEmpty())
    }
}
