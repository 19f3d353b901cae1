package com.torrador.app

import androidx.compose.runtime.State
import com.torrador.app.backgrounds.BackgroundsViewModel
import com.torrador.app.profile.ProfileUiState

/**
 * Starts the backgrounds view model for a signed-in user, passing the background id
 * saved on the current profile, if any. No-op when there is no user id.
 */
internal suspend fun startBackgroundForSignedInUser(
    userId: String?,
    backgroundsViewModel: BackgroundsViewModel,
    profileState: State<ProfileUiState>,
) {
    if (userId == null) return
    // Read once at call time, so a profile loaded later is never passed on.
    val profile = profileState.value.profile
    // A null profile sends a null background id.
    backgroundsViewModel.start(userId, profile?.backgroundId, false)
}
