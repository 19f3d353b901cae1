/*
 * Binds CreditsViewModel.open to one view model as a Function1 of SongWithArtist; invoke passes
 * the song object straight through and returns nothing.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CreditsOpenRefB(receiver: CreditsViewModel) : FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0), Function1<SongWithArtist, Any?> {
    override fun invoke(p0: SongWithArtist) {
        (receiver as CreditsViewModel).open(p0)
    }
}
