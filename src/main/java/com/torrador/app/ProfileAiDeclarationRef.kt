/*
 * Boolean callback that hands the declared flag unchanged to the profile view model's
 * onAiDeclarationChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileAiDeclarationRef(
    private val vm: ProfileViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(declared: Boolean) = vm.onAiDeclarationChange(declared)
}
