/*
 * Two-argument callback that passes label and then url, in that order, to onAddCustomLink.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileAddCustomLinkRef(
    private val vm: ProfileViewModel,
) : Function2<String, String, Unit> {
    override fun invoke(label: String, url: String) = vm.onAddCustomLink(label, url)
}
