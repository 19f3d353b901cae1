package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import com.torrador.app.song.TagSuggestion

// Roteia ação do EditSong para o seu ViewModel.
private class EditSongSuggestTags(private val viewModel: EditSongViewModel) : suspend (String) -> List<TagSuggestion> {
    /**
     * This suspends, so callers must invoke it from within a coroutine.
     */
    override suspend fun invoke(text: String): List<TagSuggestion> = viewModel.suggestTags(text)
}
