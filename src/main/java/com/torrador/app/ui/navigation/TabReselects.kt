package com.torrador.app.ui.navigation

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Signals "you tapped the tab you're already on" so its root screen can scroll
 * back to the top. One bus for the app: every root screen filters the events
 * down to its own tab.
 */
object TabReselects {
    /**
     * With no replay, a screen that starts collecting later never sees an earlier reselect.
     */
    private val _events = MutableSharedFlow<MainTab>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val events: SharedFlow<MainTab> = _events.asSharedFlow()

    // tryEmit never suspends; the one-slot buffer drops the oldest event when a
    // collector falls behind
    fun emit(tab: MainTab) {
        // With no collectors the event is simply discarded, and the tap has no effect.
        _events.tryEmit(tab)
    }
}
