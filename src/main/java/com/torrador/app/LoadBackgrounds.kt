/*
 * Suspending action that starts the BackgroundsViewModel for a user, passing the current profile's
 * backgroundId and false; a null userId skips the call entirely.
 */
package com.torrador.app

import androidx.compose.runtime.State
import com.torrador.app.backgrounds.BackgroundsViewModel
import com.torrador.app.profile.ProfileUiState

private class LoadBackgrounds(
    private val userId: String?,
    private val backgroundsViewModel: BackgroundsViewModel,
    private val profileState: State<ProfileUiState>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (userId != null) {
            backgroundsViewModel.start(
                userId,
                profileState.value.profile?.backgroundId,
                false,
            )
        }
    }
}
