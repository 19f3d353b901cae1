/*
 * Forwards each string it receives to SongMenuViewModel.onChatQueryChange, and the callback
 * returns Unit.
 */
package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

internal class SongMenuChatQueryChange(private val viewModel: SongMenuViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) = viewModel.onChatQueryChange(p1)
}
