package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

/** Bound reference for presenting an avatar path as a URL. */
internal class ProfileAvatarUrlReference(private val viewModel: ProfileViewModel) : (String) -> String {
    /**
     * Returns whatever URL the view model builds; the path is passed unchanged.
     */
    override fun invoke(path: String): String = viewModel.avatarUrl(path)
}
