/*
 * Adapts AutoplayStore.setEnabled into a Boolean callback that forwards each value unchanged.
 */
package com.torrador.app

import com.torrador.app.playback.AutoplayStore

private class AutoplayEnabledChange(private val store: AutoplayStore) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = store.setEnabled(enabled)
}
