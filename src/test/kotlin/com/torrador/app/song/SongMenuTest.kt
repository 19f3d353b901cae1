/*
 * Drives the song page's overflow menu under Robolectric, against the Db backend stub. Each test
 * seeds rows with Db and the song test helpers, then opens a song page and its menu and clicks
 * through the UI. It then polls the stub's tables, the navigation state, the player queue, the
 * clipboard or the intents the app started. setUp signs in, waits for the home screen and makes
 * one other artist and one song, which most tests use. Every wait that needs the app's coroutines
 * to progress goes through waitWithClock, so the simulated clock moves while the condition is
 * polled.
 */
package com.torrador.app.song

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.messaging.conversation
import com.torrador.app.messaging.say
import com.torrador.app.open
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayableTrack
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.ownArtist
import com.torrador.app.playback.songWithAudio
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.SharedLinks
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The song menu, its playlists, sharing and the pages it opens. */
@RunWith(RobolectricTestRunner::class)
class SongMenuTest {
    /**
     * Not a rule on its own: it runs only as the inner link of the chain below, launching
     * MainActivity.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain makes BackendRule the outer rule, so the backend is set up before the activity
     * launches and torn down only after it closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * A getter rather than a stored value: each read asks the provider for the activity's
     * NavigationViewModel, so it only works once the activity exists.
     */
    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]
    private lateinit var artist: String
    private lateinit var songId: String

    @Before
    fun setUp() {
        // Clears FileProvider's JVM-wide root cache, so share URIs written in this test resolve
        // into this test's cache folder.
        resetFileProvider()
        signedInAccount("pat@example.com")
        // Blocks until the signed-in home screen shows its library, before any test rows are
        // inserted.
        compose.waitForText("Library")
        artist = otherArtist("Nora")
        songId = song(artist, "Night Drive")
    }

    /** Opens the song page of [id] and its menu. */
    private fun openMenu(id: String = songId, title: String = "Night Drive") {
        // The first "More" node is the page's own menu button; a row's menu comes after it. "Play
        // next" appearing marks the menu as open, which every caller's next click relies on.
        compose.open(Destination.SongPage(id))
        compose.waitForText(title)
        compose.onAllNodesWithContentDescription("More")[0].performClick()
        compose.waitForText("Play next")
    }

    /** Clicks the share tile labelled [label] (its circle, above the label). */
    private fun tile(label: String) {
        compose.waitForText(label)
        // The tiles and their labels stand side by side in one row: the tile is the one above the label.
        val x = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.x
        val tiles = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(label)))
        tiles[tiles.fetchSemanticsNodes().indexOfFirst { kotlin.math.abs(it.boundsInRoot.center.x - x) < 1f }].performClick()
    }

    private fun started(): Intent {
        var intent: Intent? = null
        // Polls nextStarted for up to 15 s; runCatching turns its AssertionError for nothing
        // started yet into null, so the poll keeps going.
        compose.waitWithClock(15_000) { intent = runCatching { nextStarted() }.getOrNull(); intent != null }
        // Reached only after the wait found an intent, since waitUntil throws on timeout.
        return intent!!
    }

    @Test
    fun menuShowsTheSongItsTagsAndOpensTheirPages() {
        // The tag row is inserted before the page opens, so the menu's load includes it.
        Db.insert("song_tags", obj("song_id" to songId, "tag" to "late night"), null)
        openMenu()
        compose.waitForText("late night")
        compose.click("late night")
        // Following a tag is checked through the navigation destination, not through what is on
        // screen.
        compose.waitWithClock(5_000) { navigation.current.value == Destination.TagPage("late night") }
        // The menu is reopened because the tag click left the song page.
        openMenu()
        compose.click("Go to artist profile")
        compose.waitWithClock(5_000) { navigation.current.value == Destination.ArtistPage(artist) }
    }

    @Test
    fun goToSongFromAnotherSongsMenu() {
        // A second song by the same artist, which the song page lists as a row with its own menu.
        song(artist, "Day Ride")
        compose.open(Destination.SongPage(songId))
        compose.waitForText("Day Ride")
        // The row's menu, below the page's own.
        compose.onAllNodesWithContentDescription("More")[1].performClick()
        compose.click("Go to song")
        // Any song page other than the starting one satisfies the wait; the next line checks that
        // it is the second song's.
        compose.waitWithClock(5_000) { (navigation.current.value as? Destination.SongPage)?.songId != songId }
        compose.waitForText("Day Ride")
    }

    @Test
    fun playNextAndPlayLast() {
        // Autoplay is left to its own test; here the queue stays as played.
        AutoplayStore.setEnabled(false)
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        // Four songs with playable audio; only the first two are queued, and the other two are
        // added through the menu.
        val (first, second, next, last) = listOf("First Light", "Second Wind", "Up Next", "Encore").map { songWithAudio(artist, it) }
        // playAll must run on the UI thread; the queue starts as [first, second].
        compose.runOnUiThread { player.playAll(listOf(first, second).map { PlayableTrack(it, "Nora", null) }, source = "Test queue") }
        compose.waitWithClock { player.playbackState.value.queue.size == 2 }
        // Paused before the menu is used; the later checks expect first to stay at the head of the
        // queue.
        compose.runOnUiThread { player.pause() }
        openMenu(next.id, "Up Next")
        compose.click("Play next")
        // Play next inserts right after the current track: [first, second] becomes [first, next,
        // second].
        compose.waitWithClock { player.playbackState.value.queue.map { it.songId } == listOf(first.id, next.id, second.id) }
        openMenu(last.id, "Encore")
        compose.click("Play last")
        // Play last appends at the end: [first, next, second] becomes [first, next, second, last].
        compose.waitWithClock { player.playbackState.value.queue.map { it.songId } == listOf(first.id, next.id, second.id, last.id) }
    }

    @Test
    fun sendTheSongIntoAChat() {
        // A second profile with a random id; the id is read back from the row the stub returns.
        val ana = Db.insert("profiles", obj("id" to java.util.UUID.randomUUID().toString(), "username" to "ana"), null)!!["id"].text!!
        val chat = conversation(ana, myId())
        // A conversation with a message from that profile, so the share sheet offers a tile
        // labelled with the profile's username.
        say(ana, chat, "Hi there")
        openMenu()
        compose.click("Share")
        tile("ana")
        compose.waitWithClock(5_000) {
            // Success is read from the messages table: a song-kind message in that conversation
            // pointing at this song.
            Db.rows("messages").any { it["conversation_id"].text == chat && it["kind"].text == "song" && it["song_id"].text == songId }
        }
        compose.waitForText("Sent")
    }

    @Test
    fun addToAndRemoveFromAPlaylist() {
        // The playlist belongs to the signed-in user, so the picker lists it.
        val playlist = Db.insert("playlists", obj("user_id" to myId(), "title" to "Road Trip"), myId())!!["id"].text!!
        openMenu()
        compose.click("Add to playlist")
        compose.click("Road Trip")
        // The same label is clicked a second time to apply the checked playlist.
        compose.click("Add to playlist")
        compose.waitWithClock(5_000) { Db.rows("playlist_songs").any { it["playlist_id"].text == playlist && it["song_id"].text == songId } }
        // Unchecking the playlist takes the song out again, once the menu has closed (the picker
        // hides the actions at once, and the sheet's closing dismisses it only after its animation).
        compose.waitWithClock { compose.onAllNodesWithText("Road Trip").fetchSemanticsNodes().isEmpty() }
        // The page is still open, so the menu is reopened from its own button rather than through
        // openMenu.
        compose.onAllNodesWithContentDescription("More")[0].performClick()
        compose.waitForText("Play next")
        compose.click("Add to playlist")
        compose.click("Road Trip")
        compose.click("Remove from playlist")
        // none over the playlist: no membership row for it may remain at all.
        compose.waitWithClock(5_000) { Db.rows("playlist_songs").none { it["playlist_id"].text == playlist } }
    }

    @Test
    fun createAPlaylistFromTheMenu() {
        openMenu()
        compose.click("Add to playlist")
        compose.click("New playlist")
        // The title field comes in below the picker's search field.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        // Index 1 is the new title field; index 0 is the picker's search field.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("Gym")
        compose.click("Create")
        compose.waitWithClock(5_000) { Db.rows("playlists").any { it["title"].text == "Gym" && it["user_id"].text == myId() } }
        // The created playlist's id, read back so its membership row can be matched.
        val playlist = Db.rows("playlists").first { it["title"].text == "Gym" }["id"].text
        // Confirms the picker, which now has the new playlist, adding the song to it.
        compose.click("Add to playlist")
        compose.waitWithClock(5_000) { Db.rows("playlist_songs").any { it["playlist_id"].text == playlist && it["song_id"].text == songId } }
    }

    @Test
    fun shareTheSongAsACardWithItsLink() {
        openMenu()
        compose.click("Share")
        // The "More" tile ends in the system chooser. assertImageShare checks that it wraps an
        // image/png send whose stream the FileProvider serves from cache/share/.
        tile("More")
        val send = assertImageShare(started())
        // The text is the title line, then the song's shared link on its own line.
        assertEquals("Night Drive by Nora — on Torrador\n${SharedLinks.forSong(songId)}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun copyTheSongLink() {
        openMenu()
        compose.click("Share")
        tile("Copy link")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Success is read from the clipboard's first item, compared with the link SharedLinks
        // builds for this song.
        compose.waitWithClock(5_000) { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == SharedLinks.forSong(songId) }
    }

    @Test
    fun shareToAChosenApp() {
        // Registers a package with the shadow package manager, so the share sheet offers a tile
        // for that app.
        shadowOf(compose.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        openMenu()
        compose.click("Share")
        tile("WhatsApp")
        // Unlike the chooser shares, this is a direct ACTION_SEND aimed at the registered package,
        // with no chooser around it.
        val send = started()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.whatsapp", send.`package`)
        assertEquals("Night Drive by Nora — on Torrador\n${SharedLinks.forSong(songId)}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun postTheSongAsAStory() {
        openMenu()
        compose.click("Share")
        tile("Story")
        compose.waitForText("Share to Stories")
        // On each poll this recomposes the shown dialogs until the preview image is in the tree;
        // only then is the share button clicked.
        compose.waitForStoryPreview()
        compose.click("Share to Stories")
        val send = assertImageShare(started())
        // Only the last line of the text is checked, and it must be the song link.
        assertEquals(SharedLinks.forSong(songId), send.getStringExtra(Intent.EXTRA_TEXT)!!.lines().last())
    }

    @Test
    fun theSongsCodeCard() {
        openMenu()
        compose.click("Share")
        tile("QR code")
        compose.waitForText("Torrador code")
        // The button is enabled once the card is drawn.
        compose.waitWithClock { compose.onAllNodes(hasText("Share code") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.click("Share code")
        // Only the chooser and its PNG stream are checked here, not the text.
        assertImageShare(started())
    }

    @Test
    fun reportTheSong() {
        openMenu()
        compose.click("Report this song")
        val report = ViewModelProvider(compose.activity)[ReportViewModel::class.java]
        // The report flow is read from ReportViewModel rather than the screen; its target takes
        // the song's id as subject.
        compose.waitWithClock(5_000) { report.uiState.value.target?.subjectId == songId }
        assertEquals("Night Drive", report.uiState.value.target?.subjectLabel)
    }

    @Test
    fun yourOwnSongOffersNoReport() {
        val own = song(ownArtist("Pat"), "Mine")
        // A song of the signed-in user's own artist; its menu is opened like any other.
        openMenu(own, "Mine")
        // Counting zero matching nodes shows that the report action is absent, not merely off
        // screen.
        assertEquals(0, compose.onAllNodesWithText("Report this song").fetchSemanticsNodes().size)
    }
}
