/*
 * Adapts a CollabTrustViewModel into an (ArtistSummary) -> Unit that passes each given artist
 * summary to add.
 */
package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel
import com.torrador.app.song.ArtistSummary

private class CollabTrustAdd(private val receiver: CollabTrustViewModel) : (ArtistSummary) -> Unit {
    override fun invoke(p1: ArtistSummary) = receiver.add(p1)
}
