/*
 * Wraps a HapticsStore as a (Boolean) -> Unit, so each call passes its value straight to
 * setEnabled.
 */
package com.torrador.app

import com.torrador.app.ui.components.HapticsStore

/** Bound reference for toggling haptics. */
internal class HapticsSetEnabledReference(private val store: HapticsStore) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = store.setEnabled(value)
}
