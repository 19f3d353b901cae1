/*
 * Adapts a CollabTrustViewModel into a callback that hands the chosen ArtistSummary to remove.
 */
package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel
import com.torrador.app.song.ArtistSummary

private class CollabTrustRemoveRef(
    private val vm: CollabTrustViewModel,
) : Function1<ArtistSummary, Unit> {
    override fun invoke(artist: ArtistSummary) = vm.remove(artist)
}
