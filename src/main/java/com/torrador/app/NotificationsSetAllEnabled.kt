/*
 * Forwards the Boolean it receives straight to NotificationsViewModel.setAllEnabled, so both true
 * and false pass through.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

internal class NotificationsSetAllEnabled(private val viewModel: NotificationsViewModel) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) = viewModel.setAllEnabled(p1)
}
