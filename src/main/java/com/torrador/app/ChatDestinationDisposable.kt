/*
 * Builds a dispose handler that clears the shared open-conversation marker in ChatPresence when a
 * chat screen leaves.
 */
package com.torrador.app

import androidx.compose.runtime.DisposableEffectResult

import com.torrador.app.push.ChatPresence

@Suppress("FunctionName")
fun ChatDestinationDisposable(openId: String): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        // Clears only if the marker still names this conversation, so one that has been opened
        // since is kept.
        if (ChatPresence.openConversationId == openId) ChatPresence.openConversationId = null
    }
}
