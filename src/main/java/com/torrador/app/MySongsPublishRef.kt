/*
 * Zero-argument reference to publish, so a click handler can hold it as () -> Any?. The arity of 0
 * matches the empty parameter list in the descriptor.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsPublishRef(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, MySongsViewModel::class.java, "publish", "publish()V", 0),
    () -> Any? {
    override fun invoke() = (receiver as MySongsViewModel).publish()
}
