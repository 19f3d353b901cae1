/*
 * One-argument String reference to onGenreSelected. The bound MySongsViewModel receives every
 * genre string the lambda is called with.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsGenreSelectedRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onGenreSelected", "onGenreSelected(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    override fun invoke(genre: String) = (receiver as MySongsViewModel).onGenreSelected(genre)
}
