/*
 * Loads a story's cover and, for songs only, its lyric lines, returning both as a pair.
 */
package com.torrador.app.ui.share

import android.graphics.Bitmap
import com.torrador.app.lyrics.LyricsRepository
import com.torrador.app.share.StoryRenderer
import com.torrador.app.share.StorySubject

suspend fun loadCoverAndLyrics(subject: StorySubject): Pair<Bitmap?, List<String>> {
    val cover = StoryRenderer.loadCover(subject.artworkUrl)
    val lyrics =
        if (subject.kind == StorySubject.Kind.SONG) {
            // A failed lyrics lookup or missing lines yields an empty list, not an error.
            LyricsRepository()
                .forSong(subject.id)
                .getOrNull()
                ?.lines
                ?.map { it.text }
                .orEmpty()
        } else {
            emptyList()
        }
    return cover to lyrics
}
