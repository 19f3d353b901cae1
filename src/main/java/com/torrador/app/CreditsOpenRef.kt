package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to CreditsViewModel.open(song). Arity 1 matches the single SongWithArtist
// parameter named in the descriptor string.
internal class CreditsOpenRef(receiver: CreditsViewModel) : FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0), Function1<SongWithArtist, Any?> {
    /**
     * The descriptor names SongWithArtist by its full package path, so moving that class must
     * update the string.
     */
    override fun invoke(p0: SongWithArtist) {
        (receiver as CreditsViewModel).open(p0)
    }
}
