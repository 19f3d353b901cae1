/*
 * No-argument callback that calls discardEdits on the held profile view model.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileDiscardEditsRef(
    private val vm: ProfileViewModel,
) : Function0<Unit> {
    override fun invoke() = vm.discardEdits()
}
