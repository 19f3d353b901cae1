/*
 * Tests the comments panel of Now Playing with two accounts. Setup signs bo in to create Bo's
 * artist, clears that session and signs pat in, so pat is the viewer and bo is the author of rows
 * inserted in his name. openComments starts a one-song queue, pauses it once the player has taken
 * the play, opens Now Playing and then its comments panel. The tests act through the panel and
 * check rows in the stub Db, while Db inserts made as bo show up through the live subscription.
 */
package com.torrador.app.playback

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.click
import com.torrador.app.signedInAccount
import com.torrador.app.song.Song
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.obj
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The comments panel on the playing song. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private val player get() = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
    private val nowPlaying get() = ViewModelProvider(compose.activity)[NowPlayingViewModel::class.java]
    private lateinit var song: Song
    private lateinit var bo: String
    private lateinit var boArtist: String
    private lateinit var pat: String

    @Before
    fun setUp() {
        // Autoplay is off, so nothing is added to the queue after the single test song.
        AutoplayStore.setEnabled(false)
        signedInAccount("bo@example.com")
        bo = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
        // Created while bo is signed in, so the artist belongs to bo.
        boArtist = ownArtist("Bo")
        // Clears bo's session before pat signs in.
        runBlocking { SupabaseModule.client.auth.clearSession() }
        signedInAccount("pat@example.com")
        pat = runBlocking { SupabaseModule.client.auth.currentUserOrNull()!!.id }
        // Waits for the home screen, with pat signed in, before a test starts.
        compose.waitForText("Library")
    }

    /** Plays [song] paused, opens Now Playing and its comments panel. */
    private fun openComments(song: Song, artistName: String) {
        compose.runOnUiThread { player.playAll(listOf(PlayableTrack(song, artistName, null)), source = "Test") }
        // The song is current before its URL is signed; a pause counts once the player has taken the play.
        compose.waitUntil(15_000) { player.playbackState.value.let { it.songId == song.id && it.playWhenReady } }
        // Paused, so the position stays where the tests seek it.
        compose.runOnUiThread { player.pause() }
        // Waits until the pause has taken effect.
        compose.waitUntil(5_000) { !player.playbackState.value.isPlaying }
        compose.runOnUiThread { ViewModelProvider(compose.activity)[NavigationViewModel::class.java].openNowPlaying() }
        waitForDescription("Comments")
        compose.onNodeWithContentDescription("Comments").performClick()
        waitForDescription("Close comments")
    }

    /**
     * Polls for up to 10 seconds for any node with this content description.
     */
    private fun waitForDescription(description: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    private fun post(text: String) {
        // Types into the only text field, posts, and waits for the text to show in the panel.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Post comment").performClick()
        compose.waitForText(text)
    }

    @Test
    fun postTimestampedReplyLikeDeleteAndLiveReload() {
        song = songWithAudio(boArtist, "Open Road")
        openComments(song, "Bo")
        // The panel shows the song's threads, here none.
        compose.waitForText("No comments yet")
        // A comment at the playing position carries its timestamp.
        compose.runOnUiThread { player.seekTo(83_000) }
        // Waits until the seek has reached 83 seconds before posting.
        compose.waitUntil(5_000) { player.playbackState.value.positionMs >= 83_000 }
        post("Lovely bridge")
        val comment = Db.rows("song_comments").single()
        // The comment is stored under pat, the signed-in user.
        assertEquals(JsonPrimitive(pat), comment["user_id"])
        // 83,000 ms is 83 s, which is shown as 1:23.
        compose.waitForText("1:23")
        // The timestamp seeks the player there.
        compose.runOnUiThread { player.seekTo(0) }
        compose.waitUntil(5_000) { player.playbackState.value.positionMs < 1_000 }
        compose.onNodeWithText("1:23").performClick()
        // A window from 83,000 ms to 83,900 ms is accepted as the seek target.
        compose.waitUntil(5_000) { player.playbackState.value.positionMs in 83_000L..83_900L }
        // A reply, under the comment and without a timestamp.
        compose.onNodeWithText("Reply").performClick()
        compose.waitForText("Replying to", substring = true)
        post("Agreed")
        // The reply is stored with the first comment's id as its parent_id.
        compose.waitUntil(5_000) { Db.rows("song_comments").any { it["parent_id"] == comment["id"] } }
        // Like and unlike a comment.
        compose.onAllNodesWithContentDescription("Like comment")[0].performClick()
        // The first Like comment button stores one comment_likes row, and Unlike removes it.
        compose.waitUntil(5_000) { Db.rows("comment_likes").size == 1 }
        compose.onNodeWithContentDescription("Unlike comment").performClick()
        compose.waitUntil(5_000) { Db.rows("comment_likes").isEmpty() }
        // A comment stored elsewhere shows through the live subscription.
        Db.insert("song_comments", obj("song_id" to song.id, "user_id" to bo, "body" to "Thanks all"), bo)
        // Inserted straight into Db as bo, the comment appears without the panel being reloaded.
        compose.waitForText("Thanks all")
        // Deleting one's own reply.
        compose.waitForText("3 comments")
        // The count of 3 covers the comment, the reply and bo's comment. Index 1 of the Delete
        // buttons is the reply, as the check below confirms by waiting for "Agreed" to go.
        compose.onAllNodesWithText("Delete")[1].performClick()
        compose.waitUntil(5_000) { Db.rows("song_comments").none { it["body"] == JsonPrimitive("Agreed") } }
        // The count drops to 2 once the reply is gone.
        compose.waitForText("2 comments")
    }

    @Test
    fun pinAsTrackOwnerAndOpenCommentersPage() {
        // Pat's own song, commented by Bo.
        val patArtist = ownArtist("Pat")
        song = songWithAudio(patArtist, "Own Song")
        Db.insert("song_comments", obj("song_id" to song.id, "user_id" to bo, "body" to "Great one"), bo)
        openComments(song, "Pat")
        compose.waitForText("Great one")
        // The track owner pins and unpins.
        compose.waitUntil(10_000) { nowPlaying.uiState.value.isOwnSong }
        compose.click("Pin")
        // is_pinned becomes true after Pin and false again after Unpin.
        compose.waitUntil(5_000) { Db.rows("song_comments").single()["is_pinned"] == JsonPrimitive(true) }
        compose.click("Unpin")
        compose.waitUntil(5_000) { Db.rows("song_comments").single()["is_pinned"] == JsonPrimitive(false) }
        // The commenter's name opens their artist page.
        compose.onNodeWithText("bo").performClick()
        // Tapping bo's name closes the comments panel.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Close comments").fetchSemanticsNodes().isEmpty() }
        val navigation = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]
        // Now Playing closes as well, and Bo's artist page becomes the current destination.
        compose.waitUntil(5_000) { navigation.current.value == Destination.ArtistPage(boArtist) && !navigation.isNowPlayingOpen.value }
    }
}
