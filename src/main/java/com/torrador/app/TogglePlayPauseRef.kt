/*
 * Binds a PlayerViewModel as a no-argument function that calls its togglePlayPause.
 */
package com.torrador.app

import com.torrador.app.playback.PlayerViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TogglePlayPauseRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, PlayerViewModel::class.java, "togglePlayPause", "togglePlayPause()V", 0), () -> Any? {
    /**
     * The receiver is cast on each call, and a receiver that is not a PlayerViewModel throws
     * ClassCastException.
     */
    override operator fun invoke() {
        (this.receiver as PlayerViewModel).togglePlayPause()
    }
}
