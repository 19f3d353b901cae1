/*
 * Runs the app's single Compose screen and is where launch data, push taps and theme state enter
 * the UI. onCreate installs the compat splash screen, whose exit runs playSplashExit. It then
 * hands the launching intent to PendingLink and PushTap and builds the themed content; onNewIntent
 * repeats that handoff for later intents. A light/dark flag loaded from ThemePreferences sits in
 * Compose state: it styles the system bars, selects TorradorTheme, and is written back when
 * TorradorRoot reports a change. AccountSwitchCover lays a greeting over everything while the
 * account switcher reports a switch in progress.
 */
package com.torrador.app

import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.activity.enableEdgeToEdge
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.torrador.app.push.ChatPresence
import com.torrador.app.push.PushTap
import com.torrador.app.share.PendingLink
import com.torrador.app.ui.auth.CaptchaHost
import com.torrador.app.ui.theme.TorradorTheme
import com.torrador.app.ui.theme.ThemePreferences
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.SavedAccount
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.ui.components.GreetingScreen
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    /**
     * Two-step exit: once the icon's animation has finished (waiting at most one second), the icon
     * scales up and fades out, and shortly after the splash window fades out and is removed.
     */
    private fun playSplashExit(splash: SplashScreenViewProvider) {
        // The wait lasts until the icon animation's end, clamped to 0–1000 ms. For example, start
        // 1000, duration 800 and now 1500 give 300 ms. If the end has already passed, the negative
        // result becomes 0. If no start time was reported, the exit begins at once.
        val delay = if (splash.iconAnimationStartMillis > 0L) {
            val remaining = splash.iconAnimationStartMillis +
                splash.iconAnimationDurationMillis - System.currentTimeMillis()
            remaining.coerceIn(0L, 1000L)
        } else 0L

        // Both animations share the same delay. The window fade starts 90 ms after the icon, so
        // the icon is already growing and fading when the background begins to vanish, and both
        // finish about 330 ms after the delay.
        splash.iconView.animate()
            .setStartDelay(delay)
            .scaleX(1.35f)
            .scaleY(1.35f)
            .alpha(0f)
            .setDuration(260)
            .setInterpolator(AccelerateInterpolator())
            .start()

        // The splash is removed only in the end action, so the fade plays out fully before the
        // splash view goes away.
        splash.view.animate()
            .setStartDelay(delay + 90)
            .alpha(0f)
            .setDuration(240)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { splash.remove() }
            .start()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent return this one instead of the
        // intent that first launched the activity.
        setIntent(intent)
        // Links and push taps delivered to the running activity get the same handoff as ones that
        // launched it.
        PendingLink.offer(intent.data)
        PushTap.offer(intent)
    }

    // Chat pushes stay quiet for the open chat only while the app is on screen.
    override fun onStart() {
        super.onStart()
        ChatPresence.inForeground = true
    }

    override fun onStop() {
        ChatPresence.inForeground = false
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The compat splash screen has to be installed before super.onCreate().
        installSplashScreen()
            .setOnExitAnimationListener { splash -> playSplashExit(splash) }
        super.onCreate(savedInstanceState)

        // Hand any link that launched us to PendingLink.
        PendingLink.offer(intent?.data)
        // PushTap receives the whole intent, not just its data URI as PendingLink does.
        PushTap.offer(intent)

        setContent {
            val context = LocalContext.current
            // remember keeps one ThemePreferences, and the light flag is loaded once. After that
            // the flag changes only through the TorradorRoot callback.
            val themePrefs = remember { ThemePreferences(context) }
            val isLight = remember { mutableStateOf(themePrefs.loadLightTheme()) }
            // Transparent system bars whose content follows the current theme.
            LaunchedEffect(isLight.value) {
                // The effect is keyed on the flag, so the bars are restyled on every theme toggle.
                // Both styles use fully transparent colors and differ only in whether the bar
                // icons suit a light or dark background.
                if (isLight.value) {
                    enableEdgeToEdge(
                        statusBarStyle = SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb()),
                        navigationBarStyle = SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb()),
                    )
                } else {
                    enableEdgeToEdge(
                        statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
                        navigationBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
                    )
                }
            }
            TorradorTheme(isLight.value) {
                Box(Modifier.fillMaxSize()) {
                    Scaffold(
                        modifier = Modifier.fillMaxSize(),
                        containerColor = MaterialTheme.colorScheme.background,
                    ) { insets ->
                        TorradorRoot(
                            isLight.value,
                            { light ->
                                isLight.value = light
                                // Persisting after updating the state lets the UI recompose right
                                // away, and the next launch's loadLightTheme returns this choice.
                                themePrefs.setLightTheme(light)
                            },
                            Modifier.padding(insets),
                        )
                    }
                    // Captcha prompt host, drawn above the app content.
                    CaptchaHost()
                    // Drawn last so it covers everything else, the captcha host included.
                    AccountSwitchCover()
                }
            }
        }
    }
}

/**
 * The cover shows only when switchingTo matches a saved account by userId; an unknown id leaves it
 * hidden. targetAccount is never cleared, so after visible turns false GreetingScreen still
 * receives the last account's name and avatar.
 */
@Composable
private fun AccountSwitchCover() {
    val switcherViewModel: AccountSwitcherViewModel = viewModel()
    val state by switcherViewModel.uiState.collectAsState()
    var targetAccount by remember { mutableStateOf<SavedAccount?>(null) }
    var coverVisible by remember { mutableStateOf(false) }

    LaunchedEffect(state.switchingTo) {
        val switchingTo = state.switchingTo
        if (switchingTo != null) {
            targetAccount = state.accounts.firstOrNull { account -> account.userId == switchingTo }
            coverVisible = targetAccount != null
        } else if (coverVisible) {
            // Keep the cover up briefly after the switch has finished.
            delay(1_100)
            // If switchingTo changes during the 1.1 s wait, the effect is cancelled and restarted
            // with the new key, so this hide is skipped.
            coverVisible = false
        }
    }

    // One ImageStorage over the avatars bucket is created and reused across recompositions.
    val avatarStorage = remember { ImageStorage("avatars") }
    GreetingScreen(
        greeting = "Switching to",
        username = targetAccount?.username ?: targetAccount?.email,
        visible = coverVisible,
        avatarUrl = targetAccount?.avatarPath?.let(avatarStorage::publicUrl)
    )
}

/** Consumes pointer events so they don't reach the content below. */
internal fun Modifier.blockTouchesBelow(): Modifier {
    // With the key Unit, the gesture detector is installed once and not restarted on
    // recomposition.
    return pointerInput(Unit) {
        detectTapGestures {
            // Intentionally empty: the gesture is only consumed.
        }
    }
}
