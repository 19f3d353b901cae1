/*
 * String callback that forwards each bio draft unchanged to onBioDraftChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileBioDraftRef(
    private val vm: ProfileViewModel,
) : Function1<String, Unit> {
    override fun invoke(bio: String) = vm.onBioDraftChange(bio)
}
