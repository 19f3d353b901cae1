/*
 * Resolves a key to a nullable avatar URL by delegating to ProfileViewModel.avatarUrl.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileAvatarUrlRef(
    private val vm: ProfileViewModel,
) : Function1<String, String?> {
    override fun invoke(key: String): String? = vm.avatarUrl(key)
}
