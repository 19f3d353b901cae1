/*
 * Draws one suggested-song row in a lazy list from its index. It looks up the song, wraps the play
 * and add callbacks in remembered action objects, and marks the row current or playing against the
 * shared playback state. It has no like, menu or remove handling.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.song.SongWithArtist

internal class SuggestedTrackItemContent(
    private val items: List<SongWithArtist>,
    private val artworkUrlFor: (String) -> String?,
    private val playingSongId: String?,
    private val isPlaying: Boolean,
    private val onPlaySuggestion: (SongWithArtist) -> Unit,
    private val onAddSuggestion: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        // Rebuilt only when the callback or the song changes, so the row otherwise receives the
        // same action instance.
        val playAction = remember(onPlaySuggestion, song) {
            SuggestedTrackPlayAction(onPlaySuggestion, song)
        }
        val addAction = remember(onAddSuggestion, song) {
            SuggestedTrackAddAction(onAddSuggestion, song)
        }
        SuggestedTrackRow(
            song = song,
            artworkUrlFor = artworkUrlFor,
            isCurrent = song.id == playingSongId,
            isPlaying = song.id == playingSongId && isPlaying,
            onPlay = playAction,
            onAdd = addAction,
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
