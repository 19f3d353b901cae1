/*
 * Binds a LibraryViewModel as a two-argument function that passes a String and a Boolean straight
 * to createPlaylist.
 */
package com.torrador.app

import com.torrador.app.library.LibraryViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CreatePlaylistRef(receiver: Any) :
    FunctionReferenceImpl(2, receiver, LibraryViewModel::class.java, "createPlaylist", "createPlaylist(Ljava/lang/String;Z)V", 0), (String, Boolean) -> Any? {
    /**
     * The arguments keep their order: p0 goes first and p1 second.
     */
    override operator fun invoke(p0: String, p1: Boolean) {
        (this.receiver as LibraryViewModel).createPlaylist(p0, p1)
    }
}
