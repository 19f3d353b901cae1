package com.torrador.app

import com.torrador.app.song.SongMenuViewModel

/** Hides the song menu's chat picker. */
private class HideChatPickerRef(
    private val viewModel: SongMenuViewModel
) : () -> Unit {
    /**
     * There is no guard here, so each invocation calls the view model again.
     */
    override fun invoke() = viewModel.hideChatPicker()
}
