/*
 * Wraps an AutoplayStore as a (Boolean) -> Unit, so each call passes its value straight to
 * setEnabled.
 */
package com.torrador.app

import com.torrador.app.playback.AutoplayStore

/** Bound reference for toggling autoplay. */
internal class AutoplaySetEnabledReference(private val store: AutoplayStore) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = store.setEnabled(value)
}
