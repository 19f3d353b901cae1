/*
 * Binds an ArtistPageViewModel as a function that takes an ArtistTab and passes it to selectTab.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistTab
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature describe selectTab(ArtistTab) with a void result.
 */
internal class SelectTabRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, ArtistPageViewModel::class.java, "selectTab", "selectTab(Lcom/torrador/app/artist/ArtistTab;)V", 0), (ArtistTab) -> Any? {
    override operator fun invoke(p0: ArtistTab) {
        (this.receiver as ArtistPageViewModel).selectTab(p0)
    }
}
