/*
 * Passes its string to NotificationsViewModel.actorAvatarUrl and returns the string that call
 * produces, unchanged.
 */
package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

internal class NotificationsActorAvatarUrl(private val viewModel: NotificationsViewModel) : Function1<String, String> {
    override fun invoke(p1: String): String = viewModel.actorAvatarUrl(p1)
}
