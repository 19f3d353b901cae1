package com.torrador.app.playback

import com.torrador.app.data.playback.PlaybackState
import kotlinx.coroutines.flow.FlowCollector

// Forwards only the playback position of each upstream state.
internal class PositionCollector<T>(private val downstream: FlowCollector<Long>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-PlaybackState element throws ClassCastException; repeated positions are forwarded.
        downstream.emit((value as PlaybackState).positionMs)
    }
}
