package com.torrador.app.social

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * App-wide, ephemeral notices. A [SharedFlow] (replay 0) serves as a one-shot event bus.
 */
object BlockNotices {
    /** Most-recent-wins buffer of 1; a new message replaces a still-unshown one. A monotonic [BlockNotice.id]
     *  keeps each message distinct so two identical consecutive texts are not equal. */
    private val _notices = MutableSharedFlow<BlockNotice>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Read-only view, so only show() can emit.
     */
    val notices: SharedFlow<BlockNotice> = _notices.asSharedFlow()
    private var seq = 0L

    /** @param isProblem true for a failure vs a plain confirmation. */
    fun show(text: String, isProblem: Boolean = false) {
        // Never rejected, because overflow drops the oldest; with no collector, the notice is
        // simply lost.
        _notices.tryEmit(BlockNotice(++seq, text, isProblem))
    }
}
