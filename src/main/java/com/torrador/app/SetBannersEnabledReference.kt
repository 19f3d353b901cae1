package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

/** Adapts [NotificationsViewModel.setBannersEnabled] to a single-arg function type. */
private class SetBannersEnabledReference(private val receiver: NotificationsViewModel) :
    (Boolean) -> Unit {
    /**
     * Forwards the flag unchanged to the view model captured at construction.
     */
    override fun invoke(p1: Boolean) = receiver.setBannersEnabled(p1)
}
