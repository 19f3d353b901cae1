/*
 * Suspending reference to suggestTags. The arity is 2 and the descriptor ends in a Continuation
 * because, on the JVM, a suspend function takes that extra hidden parameter.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.TagSuggestion
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsSuggestTagsRef(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, MySongsViewModel::class.java, "suggestTags", "suggestTags(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    suspend (String) -> Any? {
    override suspend fun invoke(text: String): List<TagSuggestion> = (receiver as MySongsViewModel).suggestTags(text)
}
