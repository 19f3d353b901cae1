/*
 * Adapts a CollabTrustViewModel into a (String) -> Unit that passes each query string to
 * onQueryChange.
 */
package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel

private class CollabTrustQueryChange(private val receiver: CollabTrustViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.onQueryChange(p1)
}
