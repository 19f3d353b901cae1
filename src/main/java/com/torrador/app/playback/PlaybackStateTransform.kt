package com.torrador.app.playback

import com.torrador.app.data.playback.PlaybackState

/** Marks a playback state as buffering when the flag is set. */
internal fun applyBuffering(state: PlaybackState, buffering: Boolean): PlaybackState =
    if (buffering) state.copy(isBuffering = true) else state
