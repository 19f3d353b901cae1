package com.torrador.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback

/**
 * The app's haptic path: a [HapticFeedback] that only passes feedback on to the platform while
 * [HapticsStore.enabled] is on.
 */
@Composable
fun rememberAppHaptics(): HapticFeedback {
    val platform = LocalHapticFeedback.current
    // Keyed on the platform feedback, so a new LocalHapticFeedback gets a new wrapper.
    return remember(platform) {
        object : HapticFeedback {
            // Read at perform-time, so a later change to the preference applies.
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {
                // While haptics are disabled, each request is dropped, not queued.
                if (HapticsStore.enabled.value) platform.performHapticFeedback(hapticFeedbackType)
            }
        }
    }
}
