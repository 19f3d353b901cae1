/*
 * Reduces each playback state to the queue-position snapshot that onQueueEnd checks.
 */
package com.torrador.app.playback

import com.torrador.app.data.playback.PlaybackState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Keeps only the queue's size, not the queue itself.
 */
internal fun Flow<PlaybackState>.queueEnds(): Flow<PlayerViewModel.QueueEnd> =
    map { PlayerViewModel.QueueEnd(it.songId, it.queueIndex, it.queue.size, it.repeatMode) }
