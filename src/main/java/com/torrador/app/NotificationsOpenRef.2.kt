package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class NotificationsOpenRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, NotificationsViewModel::class.java, "open", "open()V", 0), () -> Unit {
    /**
     * Zero-argument reference; the receiver must be a NotificationsViewModel by the time this
     * runs.
     */
    override operator fun invoke() {
        (this.receiver as NotificationsViewModel).open()
    }
}
