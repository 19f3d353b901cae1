/*
 * Adapts PlayerViewModel.removeQueueItem into a Function1 over Int. The index is forwarded
 * unchecked, so bounds handling rests with the view model.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerRemoveQueueItem(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, PlayerViewModel::class.java, "removeQueueItem", "removeQueueItem(I)V", 0),
    Function1<Int, Any?> {
    override fun invoke(p1: Int) {
        (receiver as PlayerViewModel).removeQueueItem(p1)
    }
}
