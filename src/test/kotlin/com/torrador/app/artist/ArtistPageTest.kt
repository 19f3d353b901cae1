/*
 * UI tests for another account's artist page, its follower lists and the signed-in user's own
 * Profile tab, run under Robolectric. The setup first signs in an owner account, which creates an
 * artist profile with one played song and a custom social link. It then signs in the listening
 * account, which gets an artist profile of its own. Tests open Destination.ArtistPage or switch to
 * the Profile tab and tap controls. They then wait on rows in the stub Db (follows, blocks,
 * likes), on view-model state (ArtistPageViewModel read under its key, PlayerViewModel,
 * SongMenuViewModel, ReportViewModel, NavigationViewModel), or on the clipboard and on intents the
 * activity started. The four id fields are filled in by the setup in that order.
 */
package com.torrador.app.artist

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.open
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.advance
import com.torrador.app.playback.songWithAudio
import com.torrador.app.report.ReportViewModel
import com.torrador.app.see
import com.torrador.app.share.SharedLinks
import com.torrador.app.signedInAccount
import com.torrador.app.song.assertImageShare
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.resetFileProvider
import com.torrador.app.song.waitForStoryPreview
import com.torrador.app.song.waitWithClock
import com.torrador.app.started
import com.torrador.app.tap
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The artist page, its lists and the Profile tab, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ArtistPageTest {
    /**
     * Runs only through the rule chain below, inside BackendRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule wraps the inner one, so the backend is up before MainActivity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * Id of the listening account that signs in last.
     */
    private lateinit var me: String
    private lateinit var artistId: String
    /**
     * Id of the account that owns the page's artist; blocks and reports point at this id.
     */
    private lateinit var ownerId: String
    /**
     * The listening account's own artist profile, which the owner follows in some tests.
     */
    private lateinit var myArtistId: String

    /**
     * Looked up on each read, so each call gets the instance scoped to the current activity.
     */
    private val player get() = androidx.lifecycle.ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
    private val navigation get() = androidx.lifecycle.ViewModelProvider(compose.activity)[NavigationViewModel::class.java]

    /** Another account owning the artist "Nova" with one song; then this test's user signs in. */
    @Before
    fun setUp() {
        signedInAccount("nova@example.com")
        ownerId = SupabaseModule.client.auth.currentUserOrNull()!!.id
        // Db.insert returns the stored row, and its generated id becomes the artist id.
        artistId = Db.insert("artist_profiles", obj("artist_name" to "Nova", "user_id" to ownerId), ownerId)!!["id"].text!!
        val song = songWithAudio(artistId, "Night Drive")
        // Gives the song a play count of 3.
        Db.update("songs", obj("play_count" to 3)) { it["id"].text == song.id }
        // The custom social links are a list of label and URL pairs; the About tab shows this one
        // as "Website".
        Db.update("profiles", obj("social_links" to obj("custom" to listOf(obj("label" to "Website", "url" to "https://nova.example"))))) {
            it["id"].text == ownerId
        }
        // Signing in again replaces the owner's session, so the app runs as the listener from here
        // on.
        signedInAccount("fay@example.com")
        me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        // The listener gets an artist profile too, so follower lists and the Profile tab have a
        // page to show.
        myArtistId = Db.insert("artist_profiles", obj("artist_name" to "Fay", "user_id" to me), me)!!["id"].text!!
        compose.waitForText("Library")
    }

    /**
     * Reads the instance stored under the key "artist-page"; ViewModelProvider keeps a separate
     * instance for each key.
     */
    private fun artistPage() = androidx.lifecycle.ViewModelProvider(compose.activity)["artist-page", ArtistPageViewModel::class.java]

    /**
     * Counts follow rows from the listener to this artist, so after one tap the count should be 0
     * or 1.
     */
    private fun follows() = Db.rows("follows").count { it["follower_user_id"].text == me && it["artist_id"].text == artistId }

    @Test
    fun openFollowAndUnfollow() {
        compose.open(Destination.ArtistPage(artistId))
        compose.waitForText("Nova")
        compose.see("Night Drive")
        compose.tap("Follow")
        // The button label flips between "Follow" and "Following" as the row is added and removed.
        compose.waitUntil(10_000) { follows() == 1 }
        compose.see("Following")
        compose.tap("Following")
        compose.waitUntil(10_000) { follows() == 0 }
        compose.see("Follow")
    }

    @Test
    fun switchTabs() {
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tap("Music")
        compose.see("All tracks")
        compose.see("No albums or EPs yet.")
        compose.tap("About")
        compose.waitUntil(10_000) { artistPage().uiState.value.selectedTab == ArtistTab.ABOUT }
    }

    @Test
    fun blockAndUnblockTheOwner() {
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        // The page's Block item confirms through BlockDialog.
        compose.tapIcon("More")
        // The first "Block" is the menu item and the second is the confirm button in the dialog
        // that follows.
        compose.tap("Block")
        compose.waitForText("Block Nova?")
        compose.tap("Block")
        compose.waitUntil(10_000) { Db.rows("blocks").any { it["blocker_id"].text == me && it["blocked_id"].text == ownerId } }
        compose.see("You blocked Nova.")
        compose.tap("Unblock")
        // Removing the only block row brings the page's songs back.
        compose.waitUntil(10_000) { Db.rows("blocks").isEmpty() }
        compose.see("Night Drive")
    }

    @Test
    fun refreshesThePage() {
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        // The new song is written straight into Db while the page is showing, so it can only
        // appear through a reload.
        Db.insert("songs", obj("artist_id" to artistId, "title" to "Morning Star", "audio_path" to "b.mp3", "play_count" to 5), ownerId)
        // Swiping down on the first scrollable list triggers a pull-to-refresh.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performTouchInput { swipeDown() }
        compose.waitUntil(10_000) { advance(50); artistPage().uiState.value.songs.any { it.title == "Morning Star" } }
        compose.see("Morning Star")
    }

    @Test
    fun playsTheArtistsSongs() {
        AutoplayStore.setEnabled(false)
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tap("Play all")
        compose.waitUntil(15_000) { player.playbackState.value.queue.size == 1 }
        assertEquals("Nova", player.queueSource.value)
        // Clearing the player after "Play all" means the next wait only passes once tapping the
        // row has started a song.
        compose.runOnUiThread { player.stopAndForget() }
        compose.tap("Night Drive")
        compose.waitUntil(15_000) { player.playbackState.value.songId != null }
        compose.runOnUiThread { player.pause() }
    }

    @Test
    fun opensASongsMenu() {
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        // The page's own menu is the first "More"; the song's row holds the last.
        compose.onAllNodes(hasContentDescription("More") and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Play next")
        val menu = androidx.lifecycle.ViewModelProvider(compose.activity)[SongMenuViewModel::class.java]
        assertEquals("Night Drive", menu.uiState.value.song?.title)
    }

    @Test
    fun reportsTheArtist() {
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tapIcon("More")
        // The menu opens asynchronously, so the test waits until a clickable "Report" node exists
        // before taking the first one.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Report") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("Report") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        val report = androidx.lifecycle.ViewModelProvider(compose.activity)[ReportViewModel::class.java]
        compose.waitUntil(10_000) { report.uiState.value.target?.subjectId == artistId }
        // A report on an artist names the owner account as the reported user and the artist as the
        // subject.
        assertEquals(ownerId, report.uiState.value.target?.reportedUserId)
    }

    /** Clicks the share sheet's tile labelled [label] (its circle, above the label). */
    private fun tile(label: String) {
        // Takes the horizontal centre of the tile's text label.
        compose.waitForText(label)
        val x = compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.x
        // The clickable nodes that have the label among their siblings may include every tile in
        // the row, so position is used to choose between them.
        val tiles = compose.onAllNodes(hasClickAction() and hasAnySibling(hasText(label)))
        // Picks the clickable node whose centre lies within 1 px of the label's centre. For a
        // label centred at x = 120, that is the circle drawn directly above it.
        tiles[tiles.fetchSemanticsNodes().indexOfFirst { kotlin.math.abs(it.boundsInRoot.center.x - x) < 1f }].performClick()
    }

    /** The share sheet copies the link, shares the text, and opens the story and the code card. */
    @Test
    fun sharesTheArtist() {
        resetFileProvider()
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tapIcon("Share this page")
        tile("Copy link")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text must equal the artist's shared link exactly.
        compose.waitUntil(5_000) { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == SharedLinks.forArtist(artistId) }
        tile("More")
        val text = compose.started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text is the artist's name line followed by the link on the next line.
        assertEquals("Nova — on Torrador\n${SharedLinks.forArtist(artistId)}", text)
        // The story maker for the artist, shared as a picture.
        compose.tapIcon("Share this page")
        tile("Story")
        compose.waitForStoryPreview()
        compose.click("Share to Stories")
        val story = assertImageShare(compose.started(Intent.ACTION_CHOOSER)).getStringExtra(Intent.EXTRA_TEXT)!!
        // The story's shared text ends with the artist link on its last line.
        assertEquals(SharedLinks.forArtist(artistId), story.lines().last())
        // The story maker is closed through its own Back button, found inside the dialog, before
        // the next share.
        compose.onNode(hasContentDescription("Back") and hasAnyAncestor(isDialog())).performClick()
        // The code card.
        compose.tapIcon("Share this page")
        tile("QR code")
        compose.waitForText("Torrador code")
        // "Share code" stays disabled until the code card is ready, so the test waits for an
        // enabled node first.
        compose.waitWithClock { compose.onAllNodes(hasText("Share code") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.click("Share code")
        assertImageShare(compose.started(Intent.ACTION_CHOOSER))
    }

    @Test
    fun listsFollowersAndFollowing() {
        // The listener follows this artist, and the owner follows the listener's artist profile.
        Db.insert("follows", obj("follower_user_id" to me, "artist_id" to artistId), me)
        Db.insert("follows", obj("follower_user_id" to ownerId, "artist_id" to myArtistId), ownerId)
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tap("Followers")
        compose.waitForText("Fay")
        // Fay's count follows the follow rows (Nova's owner follows Fay).
        compose.waitForText("1 follower")
        compose.runOnUiThread { navigation.back() }
        compose.see("Night Drive")
        // The first "Following" is the count; the follow button further down reads the same.
        compose.onAllNodes(hasText("Following") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Fay")
        compose.tap("Fay")
        // Tapping the name in the list navigates to the listener's own artist page.
        compose.waitUntil(10_000) { navigation.current.value == Destination.ArtistPage(myArtistId) }
    }

    @Test
    fun removesOneOfMyFollowers() {
        // The owner follows the listener's artist, so the listener's Followers list holds one row.
        Db.insert("follows", obj("follower_user_id" to ownerId, "artist_id" to myArtistId), ownerId)
        compose.runOnUiThread { navigation.selectTab(MainTab.PROFILE) }
        compose.see("Edit profile")
        compose.tap("Followers")
        compose.waitForText("Nova")
        compose.tap("Remove")
        // "Remove" deletes that row; an empty follows table shows nothing else was added.
        compose.waitUntil(10_000) { advance(50); Db.rows("follows").isEmpty() }
    }

    @Test
    fun opensASocialLink() {
        // The artist's listen links are a separate map from the owner's social links; the About
        // tab shows both.
        Db.update("artist_profiles", obj("listen_links" to obj("spotify" to "https://open.spotify.com/artist/nova"))) { it["id"].text == artistId }
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tap("About")
        compose.tap("Website")
        assertEquals("https://nova.example", compose.started(Intent.ACTION_VIEW).dataString)
        // The artist's "Also on" links stand beside the social ones.
        compose.tap("Spotify")
        assertEquals("https://open.spotify.com/artist/nova", compose.started(Intent.ACTION_VIEW).dataString)
    }

    @Test
    fun showsMyOwnPageOnTheProfileTab() {
        compose.runOnUiThread { navigation.selectTab(MainTab.PROFILE) }
        // substring = true because the name may be part of a longer line on the profile page.
        compose.waitForText("Fay", substring = true)
        compose.see("Edit profile")
    }

    @Test
    fun likesASongOnThePage() {
        compose.open(Destination.ArtistPage(artistId))
        compose.see("Night Drive")
        compose.tapIcon("Like")
        // Polls until any like by the listener exists; each poll calls advance(50).
        compose.waitUntil(10_000) { advance(50); Db.rows("likes").any { it["user_id"].text == me } }
    }
}
