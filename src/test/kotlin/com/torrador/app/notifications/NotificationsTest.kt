/*
 * Tests the in-app notifications against the stub backend. A follow, like, comment or takedown
 * inserted into Db as another user produces a row in "notifications", and the tests then find that
 * row live in the sheet, filter it, open it, mute its category or dispute it. The view models are
 * looked up through ViewModelProvider on every access, which returns the activity's single
 * instance of each. Setup signs fay in as me, gives her an artist profile and a song with stored
 * audio, adds gus as a profile and artist page without signing him in, and switches banners off.
 * Only the like test turns banners back on. Some tests read only Db rows or plain state, without
 * the UI.
 */
package com.torrador.app.notifications

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.advance
import com.torrador.app.playback.songWithAudio
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.signedInAccount
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import com.torrador.stubs.text
import com.torrador.stubs.uuid
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Notifications live, the sheet, filters, opening, settings, platform notices and disputes. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule is the outer rule, so the backend is ready before MainActivity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private val notifications get() = ViewModelProvider(compose.activity)[NotificationsViewModel::class.java]
    private val navigation get() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]
    private val nowPlaying get() = ViewModelProvider(compose.activity)[NowPlayingViewModel::class.java]
    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]

    private lateinit var me: String
    private lateinit var songId: String
    private lateinit var myArtistId: String
    private lateinit var gus: String
    private lateinit var gusArtistId: String

    @Before
    fun signIn() {
        signedInAccount("fay@example.com")
        compose.waitForText("Library")
        me = SupabaseModule.client.auth.currentUserOrNull()!!.id
        // Follows from gus point at this artist id, so the follow notifications are addressed to
        // me.
        myArtistId = Db.insert("artist_profiles", obj("user_id" to me, "artist_name" to "Fay"), me)!!["id"].text!!
        // A stored audio file, so that the song a notice plays stays in the player.
        songId = songWithAudio(myArtistId, "Blue Song").id
        // gus exists only as a profile row with a fresh uuid, inserted with no acting user. He
        // never signs in and acts only through Db inserts made in his name.
        gus = Db.insert("profiles", obj("id" to uuid(), "username" to "gus"), null)!!["id"].text!!
        // The artist page's display switches, which the artist area's schema leaves without defaults.
        val shows = arrayOf("show_collaborators" to true, "show_social_links" to true, "show_location" to true)
        // Opening gus's follow notification must navigate to this id.
        gusArtistId = Db.insert("artist_profiles", obj("user_id" to gus, "artist_name" to "Gus", *shows), gus)!!["id"].text!!
        // Banners sit over the top of the sheet; the banner tests switch them back on.
        compose.runOnUiThread { notifications.setBannersEnabled(false) }
    }

    /**
     * Inserted with gus as the acting user, so it counts as someone else's action on my artist.
     */
    private fun gusFollows() = Db.insert("follows", obj("follower_user_id" to gus, "artist_id" to myArtistId), gus)
    private fun gusLikes() = Db.insert("likes", obj("user_id" to gus, "song_id" to songId), gus)

    private fun openSheet() {
        compose.runOnUiThread { notifications.open() }
        // Lets the sheet compose before the caller looks for text in it.
        compose.waitForIdle()
    }

    /**
     * Checks once without waiting, for use inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aLikeArrivesLiveAsABannerAndInTheList() {
        compose.runOnUiThread { notifications.setBannersEnabled(true) }
        openSheet()
        compose.waitForText("No notifications yet")
        val banners = notifications.banners
        // The collector starts before the like is inserted, so it is already waiting on banners
        // when the banner is emitted. first() ends it after one banner, and the timeout fails it
        // after 15 seconds.
        val banner = CoroutineScope(Dispatchers.Default).async { withTimeout(15_000) { banners.first() } }
        gusLikes()
        compose.waitForText("gus liked your song")
        // Blocks until that first banner arrives, then checks that it is a like.
        assertEquals(NotificationKind.LIKE, runBlocking { banner.await() }.kind)
        // The banner drops down over the sheet with the same sentence.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("gus liked your song").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun noBannerWhenBannersAreOff() {
        openSheet()
        compose.waitForText("No notifications yet")
        val banners = notifications.banners
        // withTimeoutOrNull yields null if no banner arrives within 3 seconds, which is the
        // expected result with banners off.
        val banner = CoroutineScope(Dispatchers.Default).async { withTimeoutOrNull(3_000) { banners.first() } }
        gusLikes()
        compose.waitForText("gus liked your song")
        assertEquals(null, runBlocking { banner.await() })
    }

    @Test
    fun ownActionsNotifyNoOne() {
        Db.insert("likes", obj("user_id" to me, "song_id" to songId), me)
        // Checked straight after the insert with no wait, so any notification row would have to
        // come from the insert itself.
        assertTrue(Db.rows("notifications").isEmpty())
    }

    @Test
    fun openingTheSheetMarksAllRead() {
        gusFollows()
        // Home's header opens the sheet.
        compose.click("Notifications")
        compose.waitForText("gus started following you")
        // Every row in notifications must get a read_at. The test polls because the update happens
        // after the sheet opens.
        compose.waitUntil(15_000) { Db.rows("notifications").all { it["read_at"].text != null } }
        // Closing clears the blue dots: the row moves to "Earlier".
        compose.runOnUiThread { notifications.close() }
        compose.click("Notifications")
        // After reopening, the row that is already read is listed under "Earlier".
        compose.waitForText("Earlier")
    }

    @Test
    fun filtersShowOnlyTheirKinds() {
        gusFollows()
        gusLikes()
        openSheet()
        compose.waitForText("gus started following you")
        compose.click("Likes")
        // The Likes filter drops the follow row. The test waits because the list updates after the
        // click.
        compose.waitUntil(15_000) { !shown("gus started following you") }
        compose.waitForText("gus liked your song")
        // "All" brings the follow row back.
        compose.click("All")
        compose.waitForText("gus started following you")
    }

    @Test
    fun openingANotificationOpensWhatItIsAbout() {
        gusFollows()
        openSheet()
        compose.click("gus started following you")
        compose.waitUntil(15_000) { navigation.current.value == Destination.ArtistPage(gusArtistId) }
        // Opening a notification also closes the sheet.
        assertFalse(notifications.uiState.value.isOpen)
        // A comment opens the comments panel on it, focused, without playing the song.
        val commentId = Db.insert("song_comments", obj("user_id" to gus, "song_id" to songId, "body" to "Lovely bridge"), gus)!!["id"].text!!
        openSheet()
        compose.click("gus commented on your song")
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Close comments").fetchSemanticsNodes().isNotEmpty() }
        compose.waitForText("Lovely bridge")
        // The opened comment is the one focused in Now Playing.
        assertEquals(commentId, nowPlaying.uiState.value.focusedCommentId)
        // Opening the comment put no song in the player.
        assertEquals(null, player.currentSong.value)
        // A like on my song plays that song and opens Now Playing.
        gusLikes()
        openSheet()
        compose.click("gus liked your song")
        // advance(50) runs on every poll until my song is current and Now Playing is open.
        compose.waitUntil(15_000) { advance(50); player.currentSong.value?.id == songId && navigation.isNowPlayingOpen.value }
    }

    @Test
    fun backClosesCommentsOpenedFromANotification() {
        Db.insert("song_comments", obj("user_id" to gus, "song_id" to songId, "body" to "Lovely bridge"), gus)
        openSheet()
        compose.click("gus commented on your song")
        compose.waitForText("Lovely bridge")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Close comments").fetchSemanticsNodes().isEmpty() }
        // Back only closed the comments panel, so the activity is not finishing.
        assertFalse(compose.activity.isFinishing)
    }

    @Test
    fun aCategorySwitchedOffHidesItsNotifications() {
        gusFollows()
        openSheet()
        compose.waitForText("gus started following you")
        compose.onNodeWithContentDescription("Notification settings").performClick()
        compose.waitForText("Follows & followers")
        // The switches: all, banners, then the categories in their order.
        compose.onAllNodes(isToggleable())[2].performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("No notifications yet")
        // The switch is stored in NotificationPreferences for me and is read back here as off. The
        // follow row is already hidden once the list shows again.
        assertFalse(NotificationPreferences(compose.activity, me).isEnabled(NotificationSetting.FOLLOWS))
    }

    @Test
    fun theMasterSwitchSilencesEverythingButPlatformNotices() {
        // Pure state with no UI: with the master switch off, a like is blocked while a takedown,
        // which is a platform notice, still passes.
        val settings = NotificationSettingsState(allEnabled = false)
        assertFalse(settings.allows(NotificationKind.LIKE))
        assertTrue(settings.allows(NotificationKind.TAKEDOWN))
    }

    /**
     * Stored with no acting user. createdAt defaults to now, so the takedown is recent enough to
     * dispute.
     */
    private fun takedown(createdAt: String = Instant.now().toString()) = Db.insert(
        "takedowns",
        obj("user_id" to me, "song_id" to songId, "note" to "The rights holder asked us to remove it.", "created_at" to createdAt),
        null,
    )!!["id"].text!!

    @Test
    fun aTakedownNoticeIsReadInPlaceAndDisputed() {
        val id = takedown()
        openSheet()
        // The notice opens in place and shows the takedown's note.
        compose.click("“Blue Song” was taken down")
        compose.waitForText("The rights holder asked us to remove it.")
        compose.click("Dispute takedown")
        // The only text field on screen takes the dispute text.
        compose.onNode(hasSetTextAction()).performTextInput("I released it myself in 2019.")
        compose.click("Send dispute")
        compose.waitForText("Your dispute was sent. We'll let you know what we decide.")
        val row = Db.rows("takedowns").single { it["id"].text == id }
        assertEquals("pending", row["dispute_status"].text)
        // No kind is picked in the dialog, so own_work is the kind the dispute is sent with.
        assertEquals("own_work", row["dispute_kind"].text)
    }

    @Test
    fun restoredAndDeclinedNoticesFollowTheTakedown() {
        val id = takedown()
        // Each update to the takedown adds its own notification: first the declined dispute, then
        // the reversal.
        Db.update("takedowns", obj("dispute_status" to "declined")) { it["id"].text == id }
        Db.update("takedowns", obj("reversed_at" to Instant.now().toString())) { it["id"].text == id }
        // The three rows appear in the order of the insert and the two updates.
        assertEquals(
            listOf("takedown", "dispute_declined", "restored"),
            Db.rows("notifications").map { it["type"].text },
        )
    }

    @Test
    fun anOldTakedownCanNoLongerBeDisputed() {
        // Created 20 days ago.
        val id = takedown(Instant.now().minus(20, ChronoUnit.DAYS).toString())
        // Calls the repository directly. The dispute must fail and leave dispute_status unset.
        val result = runBlocking { TakedownRepository().dispute(id, DisputeKind.OTHER, "Please look again") }
        assertTrue(result.isFailure)
        assertEquals(null, Db.rows("takedowns").single()["dispute_status"].text)
    }
}
