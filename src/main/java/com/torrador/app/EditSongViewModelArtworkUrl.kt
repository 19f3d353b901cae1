/*
 * Turns EditSongViewModel.artworkUrl into a one-argument function that maps a string to a nullable
 * URL string by casting the bound receiver.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelArtworkUrl(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    EditSongViewModel::class.java, "artworkUrl", "artworkUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
  override fun invoke(p0: String): String? = (receiver as EditSongViewModel).artworkUrl(p0)
}
