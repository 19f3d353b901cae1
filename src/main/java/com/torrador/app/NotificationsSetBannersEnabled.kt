/*
 * Forwards the Boolean it receives straight to NotificationsViewModel.setBannersEnabled, and the
 * callback returns Unit.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

internal class NotificationsSetBannersEnabled(private val viewModel: NotificationsViewModel) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) = viewModel.setBannersEnabled(p1)
}
