/*
 * Wraps a ProfileViewModel as a suspending no-argument action that awaits ensureLoaded.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class EnsureProfileLoaded(
    private val profileViewModel: ProfileViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        profileViewModel.ensureLoaded()
    }
}
