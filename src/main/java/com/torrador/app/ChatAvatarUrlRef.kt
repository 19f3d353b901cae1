/*
 * Adapts a chat view model into a function from user id to avatar URL.
 */
package com.torrador.app

import com.torrador.app.messaging.ChatViewModel

/** Avatar-URL lookup by user id. */
private class ChatAvatarUrlRef(
    private val viewModel: ChatViewModel
) : (String) -> String? {
    override fun invoke(userId: String): String? = viewModel.avatarUrl(userId)
}
