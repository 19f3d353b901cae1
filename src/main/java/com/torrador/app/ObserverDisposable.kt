package com.torrador.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes [observer] from [lifecycleOwner]'s lifecycle when the enclosing DisposableEffect
 *  is disposed. */
class ObserverDisposable (
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * The lifecycle is read at dispose time; the owner must be the one the observer was added to.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
