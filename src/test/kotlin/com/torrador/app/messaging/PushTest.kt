/*
 * Robolectric tests that call TorradorPushService the way FCM would, with a token or a
 * RemoteMessage, then read the results from the shadowed NotificationManager and from rows in the
 * stub Db. Setup leaves two accounts with an accepted conversation that holds one message from
 * ana, and me is signed in last, so the app acts as me. ChatPresence.openConversationId and
 * TorradorPushService.history are reached through the classes rather than an instance, so they
 * outlive a test. tearDown resets both so that one test's open chat or pushes don't reach the
 * next.
 */
package com.torrador.app.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import com.torrador.app.BackendRule
import com.torrador.app.MainActivity
import com.torrador.app.push.ChatPresence
import com.torrador.app.push.TorradorPushService
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.waitForText
import com.torrador.stubs.Db
import com.torrador.stubs.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A push received, this device registered, a chat answered and read from its
 * notification, and a tap opening the chat. FCM's servers are not rebuilt: the test hands the
 * service its token and messages the way FCM calls it.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * BackendRule is the outer rule, so the stub backend is up before MainActivity launches and is
     * torn down only after the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(BackendRule()).around(compose)

    private lateinit var ana: String
    private lateinit var me: String
    private lateinit var chat: String
    private val context get() = compose.activity.applicationContext
    /**
     * The shadow exposes posted notifications by tag and id, and the tests read them there instead
     * of from a real status bar.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun setUp() {
        ana = account("ana@example.com")
        // account signs each address in, so this second call leaves me as the session that the app
        // and the service use.
        me = account("me@example.com")
        chat = conversation(ana, me)
        // This unread message from ana is stored before any push, and the mark-read and reply
        // tests expect it to end up read.
        say(ana, chat, "Hi there")
        // Waiting for the home screen makes sure the signed-in session is in effect before a test
        // starts.
        compose.waitForText("Library")
        TorradorPushService.history.clear()
    }

    @After
    fun tearDown() {
        ChatPresence.openConversationId = null
        TorradorPushService.history.clear()
    }

    /**
     * setupService builds and creates a new service on each call, so whatever a chat notification
     * keeps between pushes can't live in the service instance.
     */
    private fun service() = Robolectric.setupService(TorradorPushService::class.java)

    /** A chat push for the conversation with Ana, as the server sends it. */
    private fun chatPush(body: String) = RemoteMessage.Builder("device").setData(
        mapOf("title" to "ana", "body" to body, "kind" to "message", "target" to "chat", "targetId" to chat, "sender" to "ana"),
    ).build()

    /**
     * Chat notifications are tagged "chat:" plus the conversation id, with id 0. A null result
     * means none is showing, which markReadFromTheNotification waits for.
     */
    private fun chatNotification(): Notification? = notifications.getNotification("chat:$chat", 0)

    /**
     * Reads the messages back from the MessagingStyle in the order shown; it throws if the
     * notification is null or has no such style.
     */
    private fun lines(n: Notification?) =
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n!!)!!.messages.map { it.text.toString() }

    @Test
    fun receiveChatAndActivityPushes() {
        service().onMessageReceived(chatPush("Hi there"))
        val chatNote = chatNotification()!!
        assertEquals(TorradorPushService.CH_MESSAGES, chatNote.channelId)
        assertEquals(listOf("Hi there"), lines(chatNote))
        // The tests below rely on this order: actions[0] is the reply and actions[1] marks the
        // chat read.
        assertEquals(listOf("Reply", "Mark as read"), chatNote.actions.map { it.title.toString() })
        // While that chat is open in the app, its pushes stay quiet.
        ChatPresence.openConversationId = chat
        service().onMessageReceived(chatPush("Are you there?"))
        // With the chat open, the second push posts nothing new, so the notification still holds
        // only the first line.
        assertEquals(listOf("Hi there"), lines(chatNotification()))
        // Other kinds go to their channels, one notification per tag.
        service().onMessageReceived(RemoteMessage.Builder("device").setData(
            mapOf("title" to "ana followed you", "kind" to "follow", "tag" to "follow:ana", "sender" to "ana", "target" to "artist", "targetId" to "x"),
        ).build())
        // This push carries no "tag", and the check below finds its notification under its kind,
        // "takedown".
        service().onMessageReceived(RemoteMessage.Builder("device").setData(mapOf("title" to "A song was taken down", "kind" to "takedown")).build())
        assertEquals(TorradorPushService.CH_ACTIVITY, notifications.getNotification("follow:ana", 0)!!.channelId)
        assertEquals(TorradorPushService.CH_ACCOUNT, notifications.getNotification("takedown", 0)!!.channelId)
    }

    @Test
    fun registerThisDevice() {
        service().onNewToken("token-1")
        // Registration runs in the background, so the test polls for a row that holds this token
        // and the signed-in user.
        compose.waitUntil(10_000) { Db.rows("push_devices").any { it["token"].text == "token-1" && it["user_id"].text == me } }
        // single() also requires that exactly one device row exists.
        val settings = Db.rows("push_devices").single()["settings"].toString()
        assertEquals(true, "\"all\":true" in settings)
    }

    @Test
    fun replyFromTheNotification() {
        service().onMessageReceived(chatPush("Hi there"))
        val reply = chatNotification()!!.actions[0]
        val answer = Intent()
        // Puts the typed text into the intent under KEY_REPLY, as the system does when a reply is
        // entered in the notification.
        RemoteInput.addResultsToIntent(
            arrayOf(RemoteInput.Builder(TorradorPushService.KEY_REPLY).build()),
            answer,
            Bundle().apply { putCharSequence(TorradorPushService.KEY_REPLY, "On my way") },
        )
        // The intent is passed as a fill-in, which merges the reply result into the action's
        // PendingIntent.
        reply.actionIntent.send(context, 0, answer)
        // Delivers the broadcast that is queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitUntil(10_000) { storedMessages(chat).any { it["sender_id"].text == me && it["body"].text == "On my way" } }
        // Answering from the notification also marks ana's message read.
        compose.waitUntil(10_000) { storedMessages(chat).single { it["sender_id"].text == ana }["read_at"].text != null }
        // The reply is added to the notification as its last line, and the notification stays in
        // place.
        compose.waitUntil(10_000) { lines(chatNotification()).last() == "On my way" }
    }

    @Test
    fun markReadFromTheNotification() {
        service().onMessageReceived(chatPush("Hi there"))
        chatNotification()!!.actions[1].actionIntent.send()
        // The broadcast reaches the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // single() holds because no reply was sent, so ana's message is the only one.
        compose.waitUntil(10_000) { storedMessages(chat).single()["read_at"].text != null }
        compose.waitUntil(10_000) { chatNotification() == null }
    }

    @Test
    fun tapOpensTheChat() {
        service().onMessageReceived(chatPush("Hi there"))
        // savedIntent is the Intent that the content PendingIntent wraps, which is what a tap
        // would deliver.
        val tap = shadowOf(chatNotification()!!.contentIntent).savedIntent
        // Kept so that the finally block can put it back.
        val launch = compose.activity.intent
        // The running activity gets the tap as Android hands it to a singleTask activity.
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, tap) }
        try {
            val navigation = ViewModelProvider(compose.activity)[NavigationViewModel::class.java]
            // Done once navigation reaches the chat for this conversation.
            compose.waitUntil(30_000) { navigation.current.value == Destination.Chat(chat) }
            compose.waitForText("Hi there")
        } finally {
            // ActivityScenario finds its activity by the launch intent, to close it after the test.
            compose.activity.intent = launch
        }
    }
}
