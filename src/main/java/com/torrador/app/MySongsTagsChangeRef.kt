/*
 * Forwards a List<String> of tags to onTagsChange. The descriptor names java.util.List, the JVM
 * type behind Kotlin's List.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsTagsChangeRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onTagsChange", "onTagsChange(Ljava/util/List;)V", 0),
    (List<String>) -> Any? {
    override fun invoke(tags: List<String>) = (receiver as MySongsViewModel).onTagsChange(tags)
}
