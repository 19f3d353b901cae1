/*
 * Exposes avatarUrl as a (String) -> String value whose result is exactly what the held
 * MessagesViewModel returns for the argument.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

// Function references delegating to MessagesViewModel.
private class MessagesAvatarUrl(private val receiver: MessagesViewModel) : (String) -> String {
    override fun invoke(p1: String): String = receiver.avatarUrl(p1)
}
