/*
 * Broadcasts short text notices to any current collectors, giving each an increasing id so
 * repeated texts remain distinct events.
 */
package com.torrador.app.playlist

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object PlaylistNotices {
    private var seq = 0L
    /**
     * No replay, so late collectors miss past notices; the single extra slot with DROP_OLDEST
     * keeps tryEmit from failing.
     */
    private val _notices = MutableSharedFlow<PlaylistNotice>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val notices: SharedFlow<PlaylistNotice> = _notices.asSharedFlow()

    fun show(text: String) {
        seq += 1
        _notices.tryEmit(PlaylistNotice(seq, text))
    }
}
