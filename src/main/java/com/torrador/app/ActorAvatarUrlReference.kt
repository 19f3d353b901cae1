package com.torrador.app

import com.torrador.app.notifications.NotificationsViewModel

/** Adapts [NotificationsViewModel.actorAvatarUrl] to a single-arg function type. */
private class ActorAvatarUrlReference(private val receiver: NotificationsViewModel) :
    (String) -> String? {
    /**
     * Passes through the view model's result, including null when it returns none.
     */
    override fun invoke(p1: String): String? = receiver.actorAvatarUrl(p1)
}
