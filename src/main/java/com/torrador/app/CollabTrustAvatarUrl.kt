/*
 * Exposes avatarUrl as a (String) -> String value whose result is exactly what the held
 * CollabTrustViewModel returns for the argument.
 */
package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel

// Function references delegating to CollabTrustViewModel.
private class CollabTrustAvatarUrl(private val receiver: CollabTrustViewModel) : (String) -> String {
    override fun invoke(p1: String): String = receiver.avatarUrl(p1)
}
