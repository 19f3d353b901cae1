package com.torrador.app.playback

import com.torrador.app.data.playback.PlaybackState
import kotlinx.coroutines.flow.FlowCollector

// Forwards each upstream state with its playback position reset to zero.
internal class ResetPositionCollector<T>(
    private val downstream: FlowCollector<PlaybackState>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // An element that is not a PlaybackState throws ClassCastException and fails the
        // collection.
        downstream.emit((value as PlaybackState).copy(positionMs = 0L))
    }
}
