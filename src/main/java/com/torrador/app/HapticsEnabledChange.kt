/*
 * Adapts HapticsStore.setEnabled into a Boolean callback that forwards each value unchanged.
 */
package com.torrador.app

import com.torrador.app.ui.components.HapticsStore

private class HapticsEnabledChange(private val store: HapticsStore) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = store.setEnabled(enabled)
}
