/*
 * Forwards its iso string to onReleaseAtChange. The String? parameter type lets callers pass null
 * as well as a value.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsReleaseAtChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onReleaseAtChange", "onReleaseAtChange(Ljava/lang/String;)V", 0),
    (String?) -> Any? {
    override fun invoke(iso: String?) = (receiver as MySongsViewModel).onReleaseAtChange(iso)
}
