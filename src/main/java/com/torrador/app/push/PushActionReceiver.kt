package com.torrador.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.messaging.MessageRepository
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handles the inline-reply and mark-read action taps from a push notification,
 * entirely in the background — no Activity is opened.
 */
class PushActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a conversation id there is nothing to act on, so goAsync() is never called.
        val conversationId = intent.getStringExtra("conversation_id") ?: return
        val app = context.applicationContext

        // async send off the main thread; goAsync() keeps the receiver alive
        // long enough for the network round-trip.
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // Waits for the stored session to load so currentUserOrNull() can see it; a
                // failure here is ignored and leaves myId null.
                runCatching { SupabaseModule.client.auth.awaitInitialization() }
                val myId = SupabaseModule.client.auth.currentUserOrNull()?.id
                val repo = MessageRepository()
                when (intent.action) {
                    "com.torrador.app.push.REPLY" -> {
                        val results = RemoteInput.getResultsFromIntent(intent)
                        val text = results?.getCharSequence("reply_text")
                            ?.toString()?.trim().orEmpty()
                        // A blank reply sends nothing and leaves the notification as it is; the
                        // finally block still runs.
                        if (text.isEmpty()) {
                            return@launch
                        }
                        var sent = false
                        // Signed out means nothing is sent, so the reply is shown with the failure
                        // prefix.
                        if (myId != null) {
                            val result = repo.send(conversationId, myId, text)
                            if (result.isSuccess) {
                                sent = true
                                // Mark read only once the reply went out.
                                repo.markRead(conversationId, myId)
                            }
                        }
                        // Reflect the attempt in the notification: on success
                        // the reply itself; on failure the reply is echoed with
                        // a "Couldn't send: " prefix so the user still sees
                        // what they composed.
                        val hist = TorradorPushService.history
                            .getOrPut(conversationId) { mutableListOf() }
                        // The last argument marks the line as the user's own.
                        hist += TorradorPushService.Companion.Line(
                            "You",
                            if (sent) {
                                text
                            } else {
                                "Couldn't send: ${text}"
                            },
                            System.currentTimeMillis(),
                            true,
                        )
                        TorradorPushService.showChat(app, conversationId, "", "", null)
                    }
                    "com.torrador.app.push.READ" -> {
                        // Read is marked only when signed in, but the notification and history are
                        // cleared either way.
                        if (myId != null) repo.markRead(conversationId, myId)
                        // Clear this chat's "chat:<id>" notification and its
                        // in-memory history.
                        ChatPresence.clear(app, conversationId)
                    }
                }
            } finally {
                // finish() must run on every path, including early returns and exceptions, or the
                // broadcast stays pending.
                pending.finish()
            }
        }
    }
}
