package com.torrador.app.ui.song

import androidx.compose.runtime.MutableState
import com.torrador.app.song.Song

// Marks the row's song as awaiting delete confirmation.
internal class SongDeleteRequest(
    private val song: Song,
    private val confirmingDelete: MutableState<Song?>,
) : () -> Unit {
    override fun invoke() {
        // Only records the pending song; a later request replaces it.
        confirmingDelete.value = song
    }
}
