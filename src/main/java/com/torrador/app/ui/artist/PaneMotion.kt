package com.torrador.app.ui.artist

import androidx.compose.runtime.State

/**
 * View of the pane-motion offset: reading [fraction] reads the backing state, so the reader's
 * scope is the one that observes changes.
 */
class PaneMotion(private val offset: State<Float>) {
    /**
     * Read on every access and never cached, so each call sees the current offset.
     */
    val fraction: Float get() = offset.value
}
