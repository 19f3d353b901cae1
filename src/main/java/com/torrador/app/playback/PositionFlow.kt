/*
 * Turns upstream playback states into their positions by wrapping each collector in a
 * PositionCollector.
 */
package com.torrador.app.playback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PositionFlow<T>(private val upstream: Flow<T>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) =
        upstream.collect(PositionCollector<T>(collector))
}
