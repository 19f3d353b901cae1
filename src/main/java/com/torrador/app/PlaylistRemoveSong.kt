package com.torrador.app

import com.torrador.app.song.SongWithArtist
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wraps PlaylistViewModel.removeSong as a function of SongWithArtist; invoke passes the exact song
 * object it receives, so the view model decides which entry to drop.
 */
internal class PlaylistRemoveSong(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "removeSong", "removeSong(Lcom/torrador/app/song/SongWithArtist;)V", 0), (SongWithArtist) -> Any? {
    override fun invoke(p1: SongWithArtist) = (receiver as com.torrador.app.playlist.PlaylistViewModel).removeSong(p1)
}
