/*
 * Bound reference for MySongsViewModel.onTitleChange. Invoke casts the receiver and forwards the
 * title string to it.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsTitleChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onTitleChange", "onTitleChange(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    override fun invoke(title: String) = (receiver as MySongsViewModel).onTitleChange(title)
}
