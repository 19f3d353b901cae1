/*
 * Adapts PlayerViewModel.moveQueueItem, declared with two int parameters, into a Function2 over
 * two Ints.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

private class PlayerMoveQueueItem(
    receiver: Any,
) : FunctionReferenceImpl(2, receiver, PlayerViewModel::class.java, "moveQueueItem", "moveQueueItem(II)V", 0),
    Function2<Int, Int, Any?> {
    /**
     * The two arguments are forwarded in the order received, so swapping them here would swap them
     * in the view model.
     */
    override fun invoke(p1: Int, p2: Int) {
        (receiver as PlayerViewModel).moveQueueItem(p1, p2)
    }
}
