/*
 * Binds a PlaylistViewModel as a no-argument function that calls its retry.
 */
package com.torrador.app

import com.torrador.app.playlist.PlaylistViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PlaylistRetryRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, PlaylistViewModel::class.java, "retry", "retry()V", 0), () -> Any? {
    /**
     * Each repeated invocation calls retry again.
     */
    override operator fun invoke() {
        (this.receiver as PlaylistViewModel).retry()
    }
}
