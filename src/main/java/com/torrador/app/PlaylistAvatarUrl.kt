/*
 * Presents PlaylistViewModel.avatarUrl as a String-to-String function; each invoke narrows the
 * stored receiver and returns whatever URL the view model builds.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class PlaylistAvatarUrl(
    receiver: com.torrador.app.playlist.PlaylistViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.playlist.PlaylistViewModel::class.java, "avatarUrl", "avatarUrl(Ljava/lang/String;)Ljava/lang/String;", 0), (String) -> Any? {
    override fun invoke(p1: String): String = (receiver as com.torrador.app.playlist.PlaylistViewModel).avatarUrl(p1)
}
