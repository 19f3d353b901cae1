/*
 * Wraps a CreditsViewModel as a one-argument function: each SongWithArtist passed to invoke goes
 * straight to that view model's open method.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class CreditsOpen(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0),
    Function1<SongWithArtist, Any?> {
    override fun invoke(p1: SongWithArtist) {
        (receiver as CreditsViewModel).open(p1)
    }
}
