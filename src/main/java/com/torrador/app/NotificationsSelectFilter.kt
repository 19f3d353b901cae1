/*
 * Lets a NotificationFilter be passed as a plain one-argument function: each invocation forwards
 * it to NotificationsViewModel.selectFilter.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationFilter
import com.torrador.app.notifications.NotificationsViewModel

internal class NotificationsSelectFilter(private val viewModel: NotificationsViewModel) : Function1<NotificationFilter, Unit> {
    override fun invoke(p1: NotificationFilter) = viewModel.selectFilter(p1)
}
