package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Opens the song menu's chat picker. */
private class ShowChatPickerRef(
    private val viewModel: SongMenuViewModel
) : () -> Unit {
    /**
     * Each call reaches the view model directly, so repeated taps call it again.
     */
    override fun invoke() = viewModel.showChatPicker()
}
