/*
 * Supplies a dispose handler that does nothing, for a destination that needs no cleanup.
 */
package com.torrador.app

import androidx.compose.runtime.DisposableEffectResult

@Suppress("FunctionName")
fun LyricsDestinationDisposable(): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {}
}
