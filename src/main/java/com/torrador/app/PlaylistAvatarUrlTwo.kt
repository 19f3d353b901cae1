/*
 * Second wrapper of avatarUrl on a PlaylistViewModel, with the same arity 1 and signature,
 * forwarding its string and returning the view model's result.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PlaylistAvatarUrlTwo(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "avatarUrl", "avatarUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override fun invoke(p1: String): String = (receiver as com.torrador.app.playlist.PlaylistViewModel).avatarUrl(p1)
}
