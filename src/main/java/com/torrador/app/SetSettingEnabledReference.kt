/*
 * Wraps a NotificationsViewModel as a two-argument function, and each call passes its setting and
 * flag, in order, straight to setSettingEnabled on the held receiver.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationSetting
import com.torrador.app.notifications.NotificationsViewModel

/** Adapts [NotificationsViewModel.setSettingEnabled] to a two-arg function type. */
private class SetSettingEnabledReference(private val receiver: NotificationsViewModel) :
    (NotificationSetting, Boolean) -> Unit {
    override fun invoke(p1: NotificationSetting, p2: Boolean) = receiver.setSettingEnabled(p1, p2)
}
