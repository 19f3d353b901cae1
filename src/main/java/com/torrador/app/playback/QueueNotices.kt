/*
 * Broadcasts queue notices to any current collectors, stamping each with the next id from seq.
 */
package com.torrador.app.playback

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object QueueNotices {
    /**
     * With one extra slot and DROP_OLDEST, tryEmit never fails; a slow collector loses the older
     * pending notice.
     */
    private val _notices = MutableSharedFlow<QueueNotice>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val notices: SharedFlow<QueueNotice> = _notices.asSharedFlow()

    private var seq = 0L

    fun show(kind: QueueNoticeKind) {
        seq += 1
        _notices.tryEmit(QueueNotice(seq, kind))
    }
}
