/*
 * Wraps PlaylistViewModel.addSuggestion as a function taking a SongWithArtist: invoke casts the
 * receiver back and passes the song object through unchanged, returning nothing meaningful.
 */
package com.torrador.app

import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PlaylistAddSuggestion(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "addSuggestion", "addSuggestion(Lcom/torrador/app/song/SongWithArtist;)V", 0), (SongWithArtist) -> Any? {
    override fun invoke(p1: SongWithArtist) = (receiver as com.torrador.app.playlist.PlaylistViewModel).addSuggestion(p1)
}
