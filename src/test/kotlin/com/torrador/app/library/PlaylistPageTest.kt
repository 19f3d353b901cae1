/*
 * Sets up two accounts: Sam, who has an artist profile and a playlist "sams", and ana, the account
 * the tests run as. Ana owns three songs, the playlist "road" holding the first two at positions 0
 * and 1, and a follow of Sam's artist, while Sam's playlist holds the third song. Each test opens
 * a PlaylistPage destination, acts through the UI, and waits on Db rows, the PlayerViewModel, the
 * NavigationViewModel or started intents. Several waits call advance(50) on every poll before
 * checking. The collaborator tests insert playlist_collaborators rows directly to give ana the
 * owner or member role they need.
 */
package com.torrador.app.library

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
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
import com.torrador.app.song.Song
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.assertImageShare
import com.torrador.app.song.nextStarted
import com.torrador.app.song.resetFileProvider
import com.torrador.app.song.waitForStoryPreview
import com.torrador.app.song.waitWithClock
import com.torrador.app.studio.cropCover
import com.torrador.app.tap
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The playlist page, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class PlaylistPageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Ana's user id. Sam's id is in sam and his artist id in samArtist.
     */
    private lateinit var me: String
    private lateinit var sam: String
    private lateinit var samArtist: String
    /**
     * Ana's three songs in creation order. Indexes 0 and 1 are on "road", and index 2 is only on
     * Sam's playlist.
     */
    private lateinit var songs: List<Song>

    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]

    /**
     * Sam (artist "Sam Beats", owner of "Sam's Mix") and this test's user, who follows Sam and owns
     * "Road Trip" with two of their three songs.
     */
    @Before
    fun setUp() {
        resetFileProvider()
        AutoplayStore.setEnabled(false)
        signedInAccount("sam@example.com")
        // Sam's id is read while his session is current. The sign-in just below replaces it with
        // ana's.
        sam = SupabaseModule.client.auth.currentUserOrNull()!!.id
        samArtist = Db.insert("artist_profiles", obj("artist_name" to "Sam Beats", "user_id" to sam), sam)!!["id"].text!!
        Db.insert("playlists", obj("id" to "sams", "user_id" to sam, "title" to "Sam's Mix"), sam)
        signedInAccount("ana@example.com")
        me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        // Waits for the main screen before ownArtist and the seeding run as ana.
        compose.waitForText("Library")
        val artist = ownArtist("Ana")
        songs = listOf("First Light", "Second Wind", "Third Eye").map { songWithAudio(artist, it) }
        Db.insert("playlists", obj("id" to "road", "user_id" to me, "title" to "Road Trip"), me)
        // Positions follow list order, 0 then 1, which trackOrder sorts by.
        songs.take(2).forEachIndexed { i, song ->
            Db.insert("playlist_songs", obj("playlist_id" to "road", "song_id" to song.id, "position" to i), me)
        }
        // Keeping the third song off "road" is what lets the suggestion test expect it under
        // Recommended Songs.
        Db.insert("playlist_songs", obj("playlist_id" to "sams", "song_id" to songs[2].id, "position" to 0), sam)
        // Ana's follow of Sam's artist. The invite test expects "Sam Beats" to be offered in the
        // invite sheet.
        Db.insert("follows", obj("follower_user_id" to me, "artist_id" to samArtist), me)
    }

    private fun openRoadTrip() {
        compose.open(Destination.PlaylistPage("road"))
        // Waiting for the second track means the track list has loaded, not just the header.
        compose.see("Second Wind")
    }

    /**
     * Reads road's rows in position order. The !! fails if a row has no position. After the drag
     * test, for example, this gives [songs[1].id, songs[0].id].
     */
    private fun trackOrder() = Db.rows("playlist_songs").filter { it["playlist_id"].text == "road" }
        .sortedBy { it["position"].text!!.toInt() }.map { it["song_id"].text }

    @Test
    fun opensAPlaylist() {
        openRoadTrip()
        compose.see("Road Trip")
        compose.see("First Light")
    }

    @Test
    fun playsShufflesAndPlaysFromATrack() {
        openRoadTrip()
        compose.tapIcon("Play")
        // A queue of 2 means the whole playlist was queued, and playback starts from the first
        // track.
        compose.waitUntil(15_000) { player.playbackState.value.queue.size == 2 }
        assertEquals("Road Trip", player.queueSource.value)
        assertEquals(songs[0].id, player.playbackState.value.songId)
        compose.tap("Second Wind")
        compose.waitUntil(15_000) { player.playbackState.value.songId == songs[1].id }
        compose.tapIcon("Shuffle")
        compose.waitUntil(15_000) { player.playbackState.value.shuffleEnabled }
        compose.runOnUiThread { player.pause() }
    }

    @Test
    fun opensATracksMenu() {
        openRoadTrip()
        compose.tapIcon("More options")
        compose.waitForText("Play next")
        // The menu is expected to be for the first track, songs[0], as the tapped "More options"
        // is the first one on the page.
        assertEquals(songs[0].id, ViewModelProvider(compose.activity)[SongMenuViewModel::class.java].uiState.value.song?.id)
    }

    @Test
    fun savesAndUnsavesAnotherOnesPlaylist() {
        // Sam's own save gives the page a count to show once its save state has loaded.
        Db.insert("playlist_saves", obj("user_id" to sam, "playlist_id" to "sams"), sam)
        compose.open(Destination.PlaylistPage("sams"))
        // Only Sam's save exists yet, so the count reads 1. Ana's save raises it to 2.
        compose.waitForText("1 saves", substring = true)
        compose.tap("Save")
        compose.waitUntil(10_000) { Db.rows("playlist_saves").any { it["user_id"].text == me && it["playlist_id"].text == "sams" } }
        compose.waitForText("2 saves", substring = true)
        // After saving, the button reads "Saved", and tapping it again removes ana's row.
        compose.tap("Saved")
        compose.waitUntil(10_000) { Db.rows("playlist_saves").none { it["user_id"].text == me } }
    }

    // A text field in a dialog lets compose idle only under the density qualifier alone.
    @Test
    @Config(qualifiers = "xxhdpi")
    fun editsTheDetails() {
        val library = ViewModelProvider(compose.activity)[LibraryViewModel::class.java]
        compose.runOnUiThread { library.refresh() }
        // "Road Trip" has to be in the library state before the edit, so that the final check
        // shows the library updated without a refresh.
        compose.waitUntil(10_000) { advance(50); library.uiState.value.playlists.any { it.title == "Road Trip" } }
        compose.open(Destination.PlaylistPage("road"))
        compose.tapIcon("Edit playlist")
        compose.onNode(hasSetTextAction()).performTextReplacement("Night Drive")
        compose.onNode(isToggleable()).performClick()
        compose.tap("Save")
        // The rename and the privacy switch are written together in a single row update.
        compose.waitUntil(10_000) { Db.rows("playlists").any { it["id"].text == "road" && it["title"].text == "Night Drive" && it["is_private"].text == "true" } }
        compose.see("Night Drive")
        // The Library shows the saved details without a reload.
        compose.waitUntil(10_000) { advance(50); library.uiState.value.playlists.any { it.title == "Night Drive" && it.isPrivate } }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun changesTheCover() {
        compose.open(Destination.PlaylistPage("road"))
        compose.tapIcon("Edit playlist")
        compose.tap("Change cover")
        compose.cropCover()
        // Any non-null cover_path counts as the new cover having been stored.
        compose.waitUntil(10_000) { advance(50); Db.rows("playlists").first { it["id"].text == "road" }["cover_path"].text != null }
    }

    @Test
    fun reordersTracks() {
        openRoadTrip()
        // Held, the first track's grip drags it below the second; the order is written on release.
        compose.onNodeWithContentDescription("Move First Light").performTouchInput {
            down(center)
            // The hold runs 100 ms past the long-press timeout, so the grip starts a drag rather
            // than a tap.
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            // Ten moves of 9 dp each drag the track 90 dp down, past the second track.
            repeat(10) { moveBy(Offset(0f, 9.dp.toPx())) }
            up()
        }
        // Expects the two tracks swapped, which is written to position only on release.
        compose.waitUntil(10_000) { advance(50); trackOrder() == listOf(songs[1].id, songs[0].id) }
    }

    @Test
    fun addsASuggestedTrack() {
        openRoadTrip()
        compose.see("Recommended Songs")
        compose.see("Third Eye")
        // The only suggestion is the third song, so the single "Add" puts songs[2] on the
        // playlist.
        compose.tap("Add")
        compose.waitUntil(10_000) { advance(50); trackOrder().contains(songs[2].id) }
    }

    @Test
    fun invitesACollaborator() {
        openRoadTrip()
        compose.tapIcon("Invite people")
        compose.tap("Sam Beats")
        // The button's count reflects the one person selected.
        compose.tap("Invite (1)")
        compose.waitUntil(10_000) {
            // An invite is stored as pending until the invitee accepts.
            Db.rows("playlist_collaborators").any { it["playlist_id"].text == "road" && it["user_id"].text == sam && it["status"].text == "pending" }
        }
        compose.see("Invited")
    }

    @Test
    fun removesACollaboratorAndLeaves() {
        // An accepted collaborator on ana's own playlist, so ana sees a remove control for Sam.
        Db.insert("playlist_collaborators", obj("playlist_id" to "road", "user_id" to sam, "invited_by" to me, "status" to "accepted"), me)
        openRoadTrip()
        compose.tapIcon("Remove sam")
        compose.waitUntil(10_000) { Db.rows("playlist_collaborators").isEmpty() }
        // On Sam's playlist this user is a member who leaves.
        Db.insert("playlist_collaborators", obj("playlist_id" to "sams", "user_id" to me, "invited_by" to sam, "status" to "accepted"), sam)
        compose.open(Destination.PlaylistPage("sams"))
        // The first "Leave" opens the confirm dialog, and the second confirms it.
        compose.tap("Leave")
        compose.waitForText("Leave this playlist?")
        compose.tap("Leave")
        compose.waitUntil(10_000) { Db.rows("playlist_collaborators").isEmpty() }
        // After leaving, navigation returns to the road page opened earlier in this test.
        compose.waitUntil(10_000) { navigation.current.value == Destination.PlaylistPage("road") }
    }

    @Test
    fun removesATrackItAdded() {
        Db.insert("playlist_collaborators", obj("playlist_id" to "sams", "user_id" to me, "invited_by" to sam, "status" to "accepted"), sam)
        // added_by is ana, which lets a member remove this track from a playlist owned by someone
        // else.
        Db.insert("playlist_songs", obj("playlist_id" to "sams", "song_id" to songs[0].id, "position" to 1, "added_by" to me), me)
        compose.open(Destination.PlaylistPage("sams"))
        compose.see("First Light")
        compose.tapIcon("Remove from playlist")
        compose.waitUntil(10_000) { Db.rows("playlist_songs").none { it["playlist_id"].text == "sams" && it["song_id"].text == songs[0].id } }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun deletesThePlaylist() {
        compose.open(Destination.PlaylistPage("road"))
        compose.tapIcon("Edit playlist")
        compose.tap("Delete playlist")
        compose.tap("Delete")
        compose.waitUntil(10_000) { advance(50); Db.rows("playlists").none { it["id"].text == "road" } }
        // Once the playlist is deleted, the app leaves its page for some other destination.
        compose.waitUntil(10_000) { navigation.current.value !is Destination.PlaylistPage }
    }

    @Test
    fun sharesThePlaylist() {
        openRoadTrip()
        compose.tapIcon("Share playlist")
        compose.tap("Share")
        val app = shadowOf(compose.activity.application)
        var shared: Intent? = null
        // Other activities (the notification permission request) may have started before.
        compose.waitUntil(15_000) {
            // Checks the activity's queue and then the application's, keeping only a chooser
            // intent and dropping any other started activity while it polls.
            val next = shadowOf(compose.activity).nextStartedActivity ?: app.nextStartedActivity
            if (next?.action == Intent.ACTION_CHOOSER) shared = next
            shared != null
        }
        // The chooser wraps the send intent in EXTRA_INTENT, and the share text is read from that
        // inner intent.
        val text = shared!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(text, text!!.startsWith("Road Trip by ana — a playlist on Torrador"))
    }

    @Test
    fun postsThePlaylistAsAStory() {
        openRoadTrip()
        compose.tapIcon("Share playlist")
        compose.tap("Story")
        compose.waitForStoryPreview()
        compose.click("Share to Stories")
        var started: Intent? = null
        // runCatching turns a failing nextStarted into null, so the wait keeps polling until an
        // activity has started.
        compose.waitWithClock { started = runCatching { nextStarted() }.getOrNull(); started != null }
        val send = assertImageShare(started!!)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Road Trip by ana — a playlist on Torrador"))
    }

    @Test
    fun showsACollaboratorWhoJoinsWhileTheListIsOpen() {
        openRoadTrip()
        // The page's collaborator feed has joined its channel before the row comes in.
        compose.waitUntil(15_000) {
            SupabaseModule.client.realtime.subscriptions.values.any {
                "rt-playlist_collaborators" in it.topic && it.status.value == RealtimeChannel.Status.SUBSCRIBED
            }
        }
        // The row goes in while the page is open, so it can only appear through the realtime
        // channel.
        Db.insert("playlist_collaborators", obj("playlist_id" to "road", "user_id" to sam, "invited_by" to me, "status" to "accepted"), me)
        compose.see("Collaborator")
        compose.see("sam")
    }

    @Test
    fun opensAMembersProfile() {
        Db.insert("playlist_collaborators", obj("playlist_id" to "road", "user_id" to sam, "invited_by" to me, "status" to "accepted"), me)
        openRoadTrip()
        compose.tap("sam")
        // Sam has an artist profile, so tapping his name opens his artist page rather than a plain
        // profile.
        compose.waitUntil(10_000) { navigation.current.value == Destination.ArtistPage(samArtist) }
    }
}
