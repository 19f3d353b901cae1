/*
 * Maps each playback state to its playing flag, emitting repeats unfiltered.
 */
package com.torrador.app.playback

import com.torrador.app.data.playback.PlaybackState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<PlaybackState>.playingFlags(): Flow<Boolean> = map { it.isPlaying }
