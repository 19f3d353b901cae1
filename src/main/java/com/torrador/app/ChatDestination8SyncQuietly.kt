/*
 * Turns a MessagesViewModel into a no-argument function that calls its syncQuietly method on each
 * invocation.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Sync the thread quietly. */
private class ChatDestination8SyncQuietly(
    viewModel: MessagesViewModel,
) : FunctionReferenceImpl(0, viewModel, MessagesViewModel::class.java, "syncQuietly", "syncQuietly()V", 0),
    Function0<Any?> {
    /**
     * Returns Unit, which fits the Any? result type of Function0.
     */
    override fun invoke() {
        (receiver as MessagesViewModel).syncQuietly()
    }
}
