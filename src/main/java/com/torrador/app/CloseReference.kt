package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

/** Adapts [NotificationsViewModel.close] to a no-arg function type. */
private class CloseReference(private val receiver: NotificationsViewModel) : () -> Unit {
    /**
     * Every invocation closes through the same view model captured at construction.
     */
    override fun invoke() = receiver.close()
}
