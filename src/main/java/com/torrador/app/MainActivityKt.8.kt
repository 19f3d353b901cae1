package com.torrador.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.SavedAccount
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.ui.components.GreetingScreen
import kotlinx.coroutines.delay

@Composable
private fun AccountSwitchCover() {
    val switcherViewModel: AccountSwitcherViewModel = viewModel()
    val state by switcherViewModel.uiState.collectAsState()
    var targetAccount by remember { mutableStateOf<SavedAccount?>(null) }
    var coverVisible by remember { mutableStateOf(false) }

    // Keyed on switchingTo, so a new switch cancels a pending delay below and the cover stays up
    // instead of hiding mid-switch.
    LaunchedEffect(state.switchingTo) {
        val switchingTo = state.switchingTo
        if (switchingTo != null) {
            // An id with no matching saved account leaves the cover hidden.
            targetAccount = state.accounts.firstOrNull { account -> account.userId == switchingTo }
            coverVisible = targetAccount != null
        } else if (coverVisible) {
            // Keep the cover up briefly after the switch has finished.
            delay(1_100)
            // targetAccount is not cleared, so the subtitle and avatar stay filled while
            // visibility turns off.
            coverVisible = false
        }
    }

    val avatarStorage = remember { ImageStorage("avatars") }
    GreetingScreen(
        title = "Switching to",
        subtitle = targetAccount?.username ?: targetAccount?.email,
        visible = coverVisible,
        avatarUrl = targetAccount?.avatarPath?.let(avatarStorage::publicUrl)
    )
}

/** Consumes pointer events so they don't reach the content below. */
private fun Modifier.blockTouchesBelow(): Modifier {
    // The Unit key never changes, so the gesture detector is installed once and never restarted.
    return pointerInput(Unit) {
        detectTapGestures {
            // Intentionally empty: the gesture is only consumed.
        }
    }
}
