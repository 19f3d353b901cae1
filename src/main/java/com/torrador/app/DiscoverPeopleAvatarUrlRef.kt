/*
 * Maps a key to a nullable avatar URL by delegating to the DiscoverPeopleViewModel's avatarUrl.
 */
package com.torrador.app

import com.torrador.app.messaging.DiscoverPeopleViewModel

private class DiscoverPeopleAvatarUrlRef(
    private val vm: DiscoverPeopleViewModel,
) : Function1<String, String?> {
    override fun invoke(key: String): String? = vm.avatarUrl(key)
}
