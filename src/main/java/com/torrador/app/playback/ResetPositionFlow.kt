/*
 * Re-emits upstream playback states with positionMs set to zero, wrapping each collector in a
 * ResetPositionCollector on every collect call.
 */
package com.torrador.app.playback

import com.torrador.app.data.playback.PlaybackState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ResetPositionFlow<T>(private val upstream: Flow<T>) : Flow<PlaybackState> {
    override suspend fun collect(collector: FlowCollector<PlaybackState>) =
        upstream.collect(ResetPositionCollector<T>(collector))
}
