package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function object turning a string into the URL built by PlaylistViewModel.coverUrl, narrowing the
 * captured receiver on every call.
 */
internal class PlaylistCoverUrl(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "coverUrl", "coverUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override fun invoke(p1: String): String = (receiver as com.torrador.app.playlist.PlaylistViewModel).coverUrl(p1)
}
