/*
 * A suspending (String) -> List<TagSuggestion> over MySongsViewModel; it must be called from a
 * coroutine and returns what suggestTags gives for the title.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.TagSuggestion

/** Suspending bound reference for tag suggestions. */
internal class MySongsSuggestTagsReference(private val viewModel: MySongsViewModel) :
    suspend (String) -> List<TagSuggestion> {
    override suspend fun invoke(title: String): List<TagSuggestion> = viewModel.suggestTags(title)
}
