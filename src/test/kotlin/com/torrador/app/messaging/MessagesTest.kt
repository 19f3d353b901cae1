/*
 * Tests the inbox of MainActivity under Robolectric against the stub backend, with ana, bo and me
 * as users. They cover live updates, search, pin and hide, the Requests tab, starting a chat
 * through Discover people, a blocked start and the invite share sheet. Checks read stub Db rows,
 * the activity-scoped MessagesViewModel, and the per-user stores for pinned, hidden and
 * seen-request chats, each loaded by my id. Some waits step the main looper's clock so delayed
 * work can run while polling.
 */
package com.torrador.app.messaging

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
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
import com.torrador.app.open
import com.torrador.app.tapIcon
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.text
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The inbox, live, organised, its requests answered, and a new chat through Discover people. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var ana: String
    private lateinit var bo: String
    private lateinit var me: String

    @Before
    fun setUp() {
        ana = account("ana@example.com")
        bo = account("bo@example.com")
        me = account("me@example.com")
        compose.waitForText("Library")
    }

    /**
     * Unlike an exact match, any node containing the text counts, so previews that hold the text
     * are caught too.
     */
    private fun noText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /**
     * The activity-scoped instance the inbox uses, so its state and actions are the screen's own.
     */
    private fun messages() = ViewModelProvider(compose.activity)[MessagesViewModel::class.java]

    @Test
    fun inboxLoadsAndStaysLive() {
        val chat = conversation(ana, me)
        say(ana, chat, "Hi there")
        compose.open(Destination.Messages)
        compose.waitForText("ana")
        compose.waitForText("Hi there", substring = true)
        // A new message reaches the open inbox through realtime, with its unread count.
        say(ana, chat, "Still around?")
        compose.waitForText("Still around?", substring = true)
        // The "2" is the unread badge after ana's two messages.
        compose.waitForText("2")
    }

    @Test
    fun searchPinAndHide() {
        say(ana, conversation(ana, me), "From Ana")
        say(bo, conversation(bo, me), "From Bo")
        compose.open(Destination.Messages)
        compose.waitForText("From Bo", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput("bo")
        noText("From Ana")
        compose.waitForText("From Bo", substring = true)
        // The query is cleared on the view model, on the UI thread, not by editing the field.
        compose.runOnUiThread { messages().onQueryChange("") }
        compose.waitForText("From Ana", substring = true)

        compose.onNodeWithText("ana").performTouchInput { longClick() }
        compose.click("Pin")
        // A pinned chat is expected first in the primary list.
        compose.waitUntil(5_000) { messages().uiState.value.primary.first().other?.username == "ana" }
        assertTrue(PinnedChatsStore.load(me).isNotEmpty())

        compose.onNodeWithText("ana").performTouchInput { longClick() }
        compose.click("Hide")
        noText("From Ana")
        // Exactly one conversation is stored as hidden for me.
        assertEquals(1, HiddenChatsStore.load(me).size)
        // A new message shows the hidden chat again.
        say(ana, Db.rows("conversations").first { it["user_low"].text == minOf(ana, me) && it["user_high"].text == maxOf(ana, me) }["id"].text!!, "Back again")
        compose.waitForText("Back again", substring = true)
    }

    @Test
    fun requestsTabMarksSeenAndAccepts() {
        val chat = conversation(ana, me, requestedBy = ana, accepted = false)
        say(ana, chat, "Can we talk?")
        compose.open(Destination.Messages)
        // An unaccepted request does not appear in the primary list.
        compose.waitForText("No messages yet.")
        compose.click("Requests (1)")
        compose.waitForText("Can we talk?", substring = true)
        compose.waitForText("Requests")
        // Opening the Requests tab records this chat, and only it, as seen for me.
        assertEquals(setOf(chat), SeenRequestsStore.load(me))
        compose.onNodeWithContentDescription("Accept").performClick()
        // The stub Db stores accepted as text, so the check compares with "true".
        compose.waitUntil(10_000) { Db.rows("conversations").single()["accepted"].text == "true" }
        compose.waitForText("No message requests.")
        compose.click("Primary")
        compose.waitForText("Can we talk?", substring = true)
    }

    @Test
    fun declineRequest() {
        val chat = conversation(ana, me, requestedBy = ana, accepted = false)
        say(ana, chat, "Buy my stuff")
        compose.open(Destination.Messages)
        compose.click("Requests (1)")
        compose.waitForText("Buy my stuff", substring = true)
        compose.onNodeWithContentDescription("Decline").performClick()
        // Declining removes the request's messages from the store.
        compose.waitUntil(10_000) { storedMessages(chat).isEmpty() }
        compose.waitForText("No message requests.")
    }

    @Test
    fun startConversationWithSomeone() {
        // Discover people, from the inbox's new-message button: the picked person's chat opens.
        compose.open(Destination.Messages)
        compose.tapIcon("New message")
        compose.onNode(hasSetTextAction()).performTextInput("an")
        compose.waitUntil(15_000) {
            // Each poll moves the main looper's clock 100 ms so delayed work runs before the
            // results are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.onAllNodesWithText("ana").fetchSemanticsNodes().isNotEmpty()
        }
        compose.click("ana")
        compose.waitForText("Say hi to ana.")
        val chat = Db.rows("conversations").single()
        // A new chat started from Discover people is stored as a request sent by me.
        assertEquals(me, chat["requested_by"].text)
        // Opening again finds the same conversation.
        compose.runOnUiThread { messages().openWith(ana) {} }
        compose.waitForIdle()
        assertEquals(1, Db.rows("conversations").size)
    }

    @Test
    fun cannotStartChatWithBlockedPerson() {
        // Ana blocks me, so starting a chat with her is expected to fail.
        Db.insert("blocks", com.torrador.stubs.obj("blocker_id" to ana, "blocked_id" to me), ana)
        var opened = false
        compose.runOnUiThread { messages().openWith(ana) { opened = true } }
        compose.waitUntil(10_000) { messages().uiState.value.errorMessage != null }
        // The callback must not run and no conversation may be created.
        assertTrue(!opened && Db.rows("conversations").isEmpty())
    }

    @Test
    fun inviteAFriend() {
        compose.open(Destination.Messages)
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Invite a friend").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Invite a friend").performClick()
        var shared: Intent? = null
        // Other activities (the notification permission request) may have started before.
        compose.waitUntil(15_000) {
            // nextStartedActivity removes each intent it returns, so every poll looks past earlier
            // starts until the chooser turns up.
            val next = shadowOf(compose.activity).nextStartedActivity ?: shadowOf(compose.activity.application).nextStartedActivity
            if (next?.action == Intent.ACTION_CHOOSER) shared = next
            shared != null
        }
        // The chooser wraps the real share intent in EXTRA_INTENT; its action and text are
        // checked.
        val sent = shared!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("Come find me on Torrador — free music from independent artists.\nhttps://invite.example", sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
