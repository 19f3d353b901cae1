/*
 * Bound reference for MySongsViewModel.onAiChange. Each invoke casts the receiver and passes the
 * Boolean through, giving callers a plain lambda.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsAiChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onAiChange", "onAiChange(Z)V", 0),
    (Boolean) -> Any? {
    override fun invoke(value: Boolean) = (receiver as MySongsViewModel).onAiChange(value)
}
