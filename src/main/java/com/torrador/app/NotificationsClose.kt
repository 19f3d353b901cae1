/*
 * No-argument callback that calls NotificationsViewModel.close every time it is invoked.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

internal class NotificationsClose(private val viewModel: NotificationsViewModel) : Function0<Unit> {
    override fun invoke() = viewModel.close()
}
