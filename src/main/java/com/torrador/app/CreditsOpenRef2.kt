/*
 * Binds a CreditsViewModel as a function that takes a SongWithArtist, is typed to return Any?, and
 * forwards to open.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CreditsOpenRef2(receiver: Any) :
    FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0), (SongWithArtist) -> Any? {
    /**
     * Returns Unit, which satisfies the Any? result type.
     */
    override operator fun invoke(p0: SongWithArtist) {
        (this.receiver as CreditsViewModel).open(p0)
    }
}
