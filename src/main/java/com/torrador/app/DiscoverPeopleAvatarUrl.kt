/*
 * Exposes avatarUrl as a (String) -> String value whose result is exactly what the held
 * DiscoverPeopleViewModel returns for the argument it receives.
 */
package com.torrador.app

import com.torrador.app.messaging.DiscoverPeopleViewModel

// Function references delegating to DiscoverPeopleViewModel.
private class DiscoverPeopleAvatarUrl(private val receiver: DiscoverPeopleViewModel) : (String) -> String {
    override fun invoke(p1: String): String = receiver.avatarUrl(p1)
}
