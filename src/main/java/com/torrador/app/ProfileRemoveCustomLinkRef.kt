/*
 * Int callback that hands a custom link index unchanged to onRemoveCustomLink.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileRemoveCustomLinkRef(
    private val vm: ProfileViewModel,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) = vm.onRemoveCustomLink(index)
}
