package com.torrador.app.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Tracks which conversation the user currently has open and whether the app
 * is in the foreground.
 *
 * @Volatile because these flags are written and read from different threads
 * without a lock.
 */
object ChatPresence {
    /**
     * Null means no conversation is open.
     */
    @Volatile
    var openConversationId: String? = null

    /**
     * True while the app is in the foreground.
     */
    @Volatile
    var inForeground = false

    /**
     * Cancels the conversation's notification (tag "chat:<id>") and drops its
     * in-memory history. Cancelling is best-effort; any failure is ignored.
     */
    fun clear(context: Context, conversationId: String) {
        // The tag and id 0 together identify the notification, so both must match what was posted.
        runCatching {
            NotificationManagerCompat.from(context)
                .cancel("chat:$conversationId", 0)
        }
        // History is dropped even when cancelling failed.
        TorradorPushService.history.remove(conversationId)
    }
}
