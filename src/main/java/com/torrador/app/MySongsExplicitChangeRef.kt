/*
 * Exposes MySongsViewModel.onExplicitChange as a one-argument Boolean lambda that casts the bound
 * receiver and forwards the value on each call.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsExplicitChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onExplicitChange", "onExplicitChange(Z)V", 0),
    (Boolean) -> Any? {
    override fun invoke(value: Boolean) = (receiver as MySongsViewModel).onExplicitChange(value)
}
