/*
 * Bound action that hands a SongWithArtist to CreditsViewModel.open.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names the SongWithArtist class, matching the Function1 parameter type.
 */
private class SignedInApp51CreditsOpen103(
    viewModel: CreditsViewModel,
) : FunctionReferenceImpl(1, viewModel, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0),
    Function1<SongWithArtist, Any?> {
    /**
     * The song reaches open unchanged.
     */
    override fun invoke(song: SongWithArtist) {
        (receiver as CreditsViewModel).open(song)
    }
}
