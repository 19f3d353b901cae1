package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [CreditsViewModel.open], so Compose can call it as a lambda.
 */
internal class OpenCreditsRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0),
    (SongWithArtist) -> Any? {
    /**
     * Throws on each call if the bound receiver is null or not a CreditsViewModel.
     */
    override fun invoke(song: SongWithArtist) = (receiver as CreditsViewModel).open(song)
}
