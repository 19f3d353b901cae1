/*
 * Forwards a String-to-String map of links to onAlsoOnChange. The descriptor names java.util.Map
 * because Kotlin's Map maps to that type on the JVM.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsAlsoOnChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onAlsoOnChange", "onAlsoOnChange(Ljava/util/Map;)V", 0),
    (Map<String, String>) -> Any? {
    override fun invoke(links: Map<String, String>) = (receiver as MySongsViewModel).onAlsoOnChange(links)
}
