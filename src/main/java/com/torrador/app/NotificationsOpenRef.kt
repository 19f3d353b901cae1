/*
 * Wraps NotificationsViewModel.open as a no-argument function; invoke calls open on the receiver
 * given at construction and returns Unit.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class NotificationsOpenRef(receiver: NotificationsViewModel) : FunctionReferenceImpl(0, receiver, NotificationsViewModel::class.java, "open", "open()V", 0), Function0<Any?> {
    override fun invoke() {
        (receiver as NotificationsViewModel).open()
    }
}
