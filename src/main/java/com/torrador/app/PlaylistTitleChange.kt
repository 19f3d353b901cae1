package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * String callback for onTitleChange: each edit of the title text is passed whole to the
 * PlaylistViewModel given at construction.
 */
internal class PlaylistTitleChange(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "onTitleChange", "onTitleChange(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.playlist.PlaylistViewModel).onTitleChange(p1)
}
