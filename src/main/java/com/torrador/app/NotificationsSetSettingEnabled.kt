/*
 * Two-argument callback that passes the NotificationSetting and the Boolean, in that order, to
 * NotificationsViewModel.setSettingEnabled and returns nothing.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationSetting
import com.torrador.app.notifications.NotificationsViewModel

internal class NotificationsSetSettingEnabled(private val viewModel: NotificationsViewModel) : Function2<NotificationSetting, Boolean, Unit> {
    override fun invoke(p1: NotificationSetting, p2: Boolean) = viewModel.setSettingEnabled(p1, p2)
}
