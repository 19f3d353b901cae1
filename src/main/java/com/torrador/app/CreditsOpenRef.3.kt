/*
 * Binds a CreditsViewModel as a function from SongWithArtist to Unit that calls its open.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CreditsOpenRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0), (SongWithArtist) -> Unit {
    /**
     * Throws ClassCastException if the receiver is not a CreditsViewModel.
     */
    override operator fun invoke(p0: SongWithArtist) {
        (this.receiver as CreditsViewModel).open(p0)
    }
}
