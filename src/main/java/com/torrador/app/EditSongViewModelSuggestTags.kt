/*
 * Exposes the suspending EditSongViewModel.suggestTags as a suspend function over String; arity 2
 * and the signature count the hidden Continuation parameter, and invoke returns the TagSuggestion
 * list.
 */
package com.torrador.app

import com.torrador.app.song.EditSongViewModel
import com.torrador.app.song.TagSuggestion
import kotlin.jvm.internal.FunctionReferenceImpl

private class EditSongViewModelSuggestTags(receiver: Any?) : FunctionReferenceImpl(2,
    receiver, EditSongViewModel::class.java, "suggestTags",
    "suggestTags(Ljava/lang/String;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    suspend (String) -> Any? {
  override suspend fun invoke(p0: String): List<TagSuggestion> =
      (receiver as EditSongViewModel).suggestTags(p0)
}
