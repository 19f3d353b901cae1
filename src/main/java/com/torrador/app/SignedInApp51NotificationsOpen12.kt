/*
 * No-argument action bound to NotificationsViewModel.open.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 pairs with Function0 and with the empty parameter list in open()V.
 */
private class SignedInApp51NotificationsOpen12(
    viewModel: NotificationsViewModel,
) : FunctionReferenceImpl(0, viewModel, NotificationsViewModel::class.java, "open", "open()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as NotificationsViewModel).open()
    }
}
