package com.torrador.app

import com.torrador.app.song.EditSongViewModel

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongArtworkCropped(private val viewModel: EditSongViewModel) : (ByteArray) -> Unit {
    /**
     * Hands over the same byte array; this class makes no copy.
     */
    override fun invoke(artwork: ByteArray) = viewModel.onArtworkCropped(artwork)
}
