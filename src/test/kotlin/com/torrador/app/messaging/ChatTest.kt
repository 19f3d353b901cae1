/*
 * Drives the chat screen of MainActivity under Robolectric against the stub backend, one test per
 * behaviour. Every test starts from a conversation between ana and me that holds one message from
 * ana. openChat reaches it through the inbox and waits for navigation to land on that chat. Each
 * check either reads rows from the stub Db or reads the activity-scoped view models, which hold
 * the state the screen draws from. One test adds a second realtime client to act as ana's device
 * on the typing channel.
 */
package com.torrador.app.messaging

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.click
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.data.remote.TypingSignal
import com.torrador.app.open
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.songWithAudio
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.StubServer
import com.torrador.stubs.obj
import com.torrador.stubs.text
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** A conversation opened, written in, and answered from. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * The activity rule is not a rule on its own; it runs only through the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain makes BackendRule the outer rule, so the backend is up before the activity starts
     * and is torn down only after it finishes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    /**
     * User ids and the conversation id, set again before every test.
     */
    private lateinit var ana: String
    private lateinit var me: String
    private lateinit var chat: String

    @Before
    fun setUp() {
        // Ana is created first. The tests treat me as the signed-in user: a message sent from the
        // screen is expected back with sender_id me.
        ana = account("ana@example.com")
        me = account("me@example.com")
        chat = conversation(ana, me)
        say(ana, chat, "Hi there")
        // "Library" showing means the main screen has drawn, so navigation in a test does not race
        // the first composition.
        compose.waitForText("Library")
    }

    /** Opens the chat with Ana from the inbox. */
    private fun openChat(tab: String? = null) {
        compose.open(Destination.Messages)
        tab?.let { compose.click(it) }
        compose.waitForText("ana")
        compose.onAllNodesWithText("ana")[0].performClick()
        compose.waitUntil(10_000) { navigation().current.value == Destination.Chat(chat) }
    }

    /**
     * Asking the provider on the activity returns the same activity-scoped instances the screens
     * use, so their state can be read directly.
     */
    private fun navigation() = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]
    private fun chatModel() = ViewModelProvider(compose.activity)[ChatViewModel::class.java]
    /**
     * Inserts an artist profile as uid and returns its generated id. The !! fails the test if the
     * insert returns no row or no id.
     */
    private fun artistOf(uid: String, name: String) =
        Db.insert("artist_profiles", obj("user_id" to uid, "artist_name" to name), uid)!!["id"].text!!

    /**
     * Waits up to ten seconds until no node shows exactly this text, and fails on timeout.
     */
    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun openMarksRead() {
        openChat()
        compose.waitForText("Hi there")
        // single() also checks that exactly one message is stored. A non-null read_at on it shows
        // that opening the chat marked it read.
        compose.waitUntil(10_000) { storedMessages(chat).single()["read_at"].text != null }
    }

    @Test
    fun sendAndRefuseLinks() {
        openChat()
        compose.waitForText("Hi there")
        // The message field is the node with a set-text action; onNode fails if more than one such
        // node exists.
        compose.onNode(hasSetTextAction()).performTextInput("Hello back")
        compose.click("Send")
        compose.waitUntil(10_000) { storedMessages(chat).any { it["sender_id"].text == me && it["body"].text == "Hello back" } }
        compose.waitForText("Hello back")
        compose.onNode(hasSetTextAction()).performTextInput("see www.example.com")
        // A body holding a link disables Send. The count staying at two (Hi there and Hello back)
        // shows nothing else reached the store.
        compose.onNodeWithText("Send").assertIsNotEnabled()
        assertEquals(2, storedMessages(chat).size)
    }

    @Test
    fun typingGoesBothWays() {
        openChat()
        compose.waitForText("Hi there")
        // The app's own subscription is found by a key containing "typing-" and the chat id. The
        // key carries a "realtime:" prefix, which is stripped so the second client joins the same
        // channel by name.
        val topic = { SupabaseModule.client.realtime.subscriptions.keys.firstOrNull { "typing-$chat" in it } }
        compose.waitUntil(10_000) { topic() != null }
        val name = topic()!!.removePrefix("realtime:")
        // The other device: a second client on the same typing channel.
        val other = createSupabaseClient(StubServer.url, StubServer.ANON_KEY) { install(Realtime) }
        // The collector runs on this scope, and the finally block cancels it.
        val scope = CoroutineScope(Dispatchers.IO)
        try {
            val channel = other.realtime.channel(name)
            val heard = channel.broadcastFlow<TypingSignal>("typing")
            var signal: TypingSignal? = null
            // The collector starts before subscribing so an early broadcast is not lost, and it
            // keeps only the first signal with isTyping true.
            scope.launch { signal = heard.filter { it.isTyping }.first() }
            // Blocking until subscribed means the typing that follows is sent to a channel that
            // already has a listener.
            runBlocking { channel.subscribe(blockUntilSubscribed = true) }
            compose.onNode(hasSetTextAction()).performTextInput("Hel")
            compose.waitUntil(10_000) { signal != null }
            // The app's signal must carry my id and isTyping true.
            assertEquals(TypingSignal(me, true), signal)
            // Ana types: the app shows it.
            runBlocking {
                withTimeout(10_000) {
                    // The payload is built by hand with the keys userId and isTyping, the same
                    // shape the app is expected to read as a typing signal.
                    channel.broadcast("typing", kotlinx.serialization.json.buildJsonObject {
                        put("userId", kotlinx.serialization.json.JsonPrimitive(ana)); put("isTyping", kotlinx.serialization.json.JsonPrimitive(true))
                    })
                }
            }
            compose.waitForText("typing…")
        } finally {
            // Cleanup runs even when an assertion fails: the collector stops and the second client
            // leaves its channels.
            scope.cancel()
            runBlocking { other.realtime.removeAllChannels() }
        }
    }

    @Test
    fun unsendAndCopy() {
        // This message is sent by me, so "Delete for everyone" is offered on it.
        say(me, chat, "Oops")
        openChat()
        compose.waitForText("Oops")
        compose.onNodeWithText("Oops").performTouchInput { longClick() }
        compose.click("Delete for everyone")
        // Deletion is checked in the store first, then on screen.
        compose.waitUntil(10_000) { storedMessages(chat).none { it["body"].text == "Oops" } }
        gone("Oops")
        compose.onNodeWithText("Hi there").performTouchInput { longClick() }
        compose.click("Copy")
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying may not land at once, so the clipboard is polled for up to five seconds.
        compose.waitUntil(5_000) { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "Hi there" }
        // A message deleted on the other side leaves the open chat through realtime.
        Db.delete("messages") { it["body"].text == "Hi there" }
        gone("Hi there")
    }

    @Test
    fun playSharedSong() {
        val song = songWithAudio(artistOf(ana, "Ana"), "Night Drive")
        // A song message carries kind "song" and the song's id; its body text is what the inbox
        // would show.
        Db.insert("messages", obj("conversation_id" to chat, "sender_id" to ana, "body" to "Sent “Night Drive”", "kind" to "song", "song_id" to song.id), ana)
        openChat()
        compose.waitForText("Night Drive")
        compose.onNodeWithText("Night Drive").performClick()
        val player = ViewModelProvider(compose.activity)[PlayerViewModel::class.java]
        // The player takes the song (its audio loads in the player's own time) and Now Playing opens.
        compose.waitUntil(15_000) { player.currentTrack.value?.song?.id == song.id }
        // Taking the song is not enough; Now Playing must open as well.
        compose.waitUntil(5_000) { navigation().isNowPlayingOpen.value }
    }

    @Test
    fun answerCollabInviteAndTrustTheArtist() {
        val anaArtist = artistOf(ana, "Ana")
        val mine = artistOf(me, "Me")
        // The duet is owned by ana's artist profile, while the feature request below names my
        // artist.
        val duet = Db.insert("songs", obj("artist_id" to anaArtist, "title" to "Duet", "audio_path" to "d.mp3"), ana)!!["id"].text!!
        // Ana's offer: the server posts it into the chat.
        Db.insert("song_features", obj("song_id" to duet, "artist_id" to mine, "status" to "pending"), ana)
        openChat()
        compose.waitForText("ana invited you to feature on “Duet”")
        compose.click("Accept")
        // single() holds because only one feature request exists at this point.
        compose.waitUntil(10_000) { Db.rows("song_features").single()["status"].text == "accepted" }
        compose.waitForText("Accepted")
        // Trusting Ana: her next offer is accepted without asking.
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(10_000) { Db.rows("collab_auto_accept").any { it["user_id"].text == me && it["artist_id"].text == anaArtist } }
        val next = Db.insert("songs", obj("artist_id" to anaArtist, "title" to "Encore", "audio_path" to "e.mp3"), ana)!!["id"].text!!
        Db.insert("song_features", obj("song_id" to next, "artist_id" to mine, "status" to "pending"), ana)
        // The second request turns accepted with no tap in the app, which shows the trust saved
        // above.
        compose.waitUntil(10_000) { Db.rows("song_features").single { it["song_id"].text == next }["status"].text == "accepted" }
    }

    @Test
    fun answerPlaylistInvite() {
        val playlist = Db.insert("playlists", obj("user_id" to ana, "title" to "Road Trip"), ana)!!["id"].text!!
        Db.insert("playlist_collaborators", obj("playlist_id" to playlist, "user_id" to me, "invited_by" to ana), ana)
        openChat()
        compose.waitForText("ana invited you to “Road Trip”", substring = true)
        compose.click("Accept")
        compose.waitUntil(10_000) { Db.rows("playlist_collaborators").single()["status"].text == "accepted" }
        compose.waitForText("Accepted")
        compose.click("Open playlist")
        // The invite's button leads to the page of the playlist that was accepted.
        compose.waitUntil(5_000) { navigation().current.value == Destination.PlaylistPage(playlist) }
    }

    @Test
    fun blockFromChatAndUnblock() {
        openChat()
        compose.onNodeWithContentDescription("More").performClick()
        compose.click("Block")
        // The second "Block" is the dialog's confirm button; the dialog-ancestor matcher separates
        // it from the menu item just clicked.
        compose.onNode(hasText("Block") and hasAnyAncestor(isDialog())).performClick()
        compose.waitUntil(10_000) { Db.rows("blocks").any { it["blocker_id"].text == me && it["blocked_id"].text == ana } }
        // A blocked chat leaves for the inbox; opened again it offers Unblock.
        compose.waitUntil(10_000) { navigation().current.value == Destination.Messages }
        // The first "ana" in the inbox reopens the same conversation.
        compose.onAllNodesWithText("ana")[0].performClick()
        compose.click("Unblock")
        compose.waitUntil(10_000) { Db.rows("blocks").isEmpty() }
    }

    @Test
    fun blockingARequestReportsSpam() {
        // The predicate matches every row, which here is the one conversation; it becomes an
        // unaccepted request from ana.
        Db.update("conversations", obj("accepted" to false, "requested_by" to ana)) { true }
        openChat(tab = "Requests (1)")
        compose.waitForText("wants to send you a message", substring = true)
        compose.click("Block")
        compose.onNode(hasText("Block") and hasAnyAncestor(isDialog())).performClick()
        // The report follows the block's answer; the main looper's clock is moved on while waiting.
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The report must name me as reporter, ana as target, and carry the reason spam_scam.
            // Each poll moves the clock one second, up to thirty seconds in all.
            Db.rows("content_reports").any { it["reporter_id"].text == me && it["target_id"].text == ana && it["reason"].text == "spam_scam" }
        }
        assertTrue(Db.rows("blocks").any { it["blocked_id"].text == ana })
    }

    @Test
    fun openTheOtherPersonsPage() {
        // The profile must exist before the chat opens, so View profile has an artist page to
        // reach.
        val anaArtist = artistOf(ana, "Ana")
        openChat()
        compose.onNodeWithContentDescription("More").performClick()
        compose.click("View profile")
        compose.waitUntil(10_000) { navigation().current.value == Destination.ArtistPage(anaArtist) }
    }
}
