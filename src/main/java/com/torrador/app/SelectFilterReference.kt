/*
 * Wraps a NotificationsViewModel so that calling the wrapper with a NotificationFilter forwards it
 * to selectFilter on that same receiver.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationFilter
import com.torrador.app.notifications.NotificationsViewModel

/** Adapts [NotificationsViewModel.selectFilter] to a single-arg function type. */
private class SelectFilterReference(private val receiver: NotificationsViewModel) :
    (NotificationFilter) -> Unit {
    override fun invoke(p1: NotificationFilter) = receiver.selectFilter(p1)
}
