package com.torrador.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.AuthStep
import com.torrador.app.auth.AuthViewModel
import com.torrador.app.data.Connectivity
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.ui.auth.AuthScreen
import com.torrador.app.ui.auth.ForgotPasswordScreen
import com.torrador.app.ui.auth.ResetPasswordScreen
import com.torrador.app.ui.auth.VerifyCodeScreen
import com.torrador.app.ui.auth.WelcomeScreen
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.NoConnectionIcon
import io.github.jan.supabase.auth.status.SessionStatus

/**
 * 35_000 ms is 35 seconds.
 */
private const val RECENT_PLAYS_SETTLE_MS = 35_000L

private const val RETAKE_LEAD_IN_MS = 2_000L

/** Logcat tag used for the app's diagnostic logging. */
const val TAG = "Torrador"

@Composable
fun TorradorRoot(
    isLightTheme: Boolean,
    onLightThemeChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Without Supabase credentials the app can't authenticate; show a setup notice instead.
    if (!SupabaseModule.isConfigured()) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = "Supabase is not configured.\n" +
                        "Add SUPABASE_URL and SUPABASE_ANON_KEY to local.properties and rebuild.",
                modifier = Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.error
            )
        }
        // Returning here means the ViewModels below are never created while Supabase is
        // unconfigured.
        return
    }

    val authViewModel: AuthViewModel = viewModel()
    val sessionStatus by authViewModel.sessionStatus.collectAsState()
    val authState by authViewModel.uiState.collectAsState()
    val switcherViewModel: AccountSwitcherViewModel = viewModel()
    val switcherState by switcherViewModel.uiState.collectAsState()
    val context = LocalContext.current
    val activity = context.findActivity()
    // Google sign-in gets the hosting Activity when there is one, else the plain Context.
    val keyringContext = activity ?: context

    // Remember the last signed-in user. While the session is Initializing or RefreshFailure,
    // keep the app shell up with that user instead of falling back to the auth flow.
    val status = sessionStatus
    // This uses remember, not rememberSaveable, so the value is lost when this call leaves
    // composition or the Activity is recreated. A refresh failure right after recreation then
    // shows the loader or the offline notice instead.
    var lastSignedInUser by remember { mutableStateOf<SignedInUser?>(null) }
    LaunchedEffect(status) {
        // Diagnostic: logs every session transition.
        Log.d(TAG, "session status: ${status::class.simpleName}")
    }
    // Authenticated maps to its user, whose id and email may each be null. Initializing and
    // RefreshFailure reuse the last known user, so a token refresh doesn't bounce the user to the
    // auth flow. Every other status yields null and shows the auth flow.
    val signedIn: SignedInUser? = when (status) {
        is SessionStatus.Authenticated -> SignedInUser(status.session.user?.id, status.session.user?.email)
        is SessionStatus.Initializing,
        is SessionStatus.RefreshFailure -> lastSignedInUser
        else -> null
    }
    // This only ever records a non-null user. A later null status never clears it, so only the two
    // callbacks passed to SignedInApp reset it. The effect runs after composition, so the stored
    // value trails signedIn by one frame.
    LaunchedEffect(signedIn) {
        if (signedIn != null) lastSignedInUser = signedIn
    }

    if (signedIn != null) {
        SignedInApp(
            signedIn.id,
            signedIn.email,
            isLightTheme,
            onLightThemeChange,
            // Sign out: forget the last user and end the session.
            {
                // This is cleared before signOut(). If the session then passes through
                // Initializing or RefreshFailure, no stale user is left to keep the app shell up.
                lastSignedInUser = null
                authViewModel.signOut()
            },
            // Only forget the last user.
            { lastSignedInUser = null },
            modifier
        )
        return
    }

    // The session is still settling: show an offline notice when the refresh failed without
    // network, otherwise a loader.
    if (status is SessionStatus.Initializing || status is SessionStatus.RefreshFailure) {
        val online by Connectivity.isOnline.collectAsState()
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The offline notice needs both a failed refresh and no network. Initializing always
            // shows the loader, even offline.
            if (status is SessionStatus.RefreshFailure && !online) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    NoConnectionIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(46.dp))
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "You're offline",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Torrador will pick up where you left off.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            } else {
                AppLoader()
            }
        }
        return
    }

    // Signed out: the auth flow. The system Back button steps the flow back to the welcome
    // screen instead of closing the app.
    BackHandler(enabled = authState.step != AuthStep.WELCOME) {
        authViewModel.goTo(AuthStep.WELCOME)
    }

    // Attach the account switcher once, so the welcome screen can offer a saved account.
    LaunchedEffect(Unit) { switcherViewModel.attach(context, null) }
    // Leaving the welcome screen clears the switcher's error.
    LaunchedEffect(authState.step) {
        if (authState.step != AuthStep.WELCOME) switcherViewModel.clearError()
    }

    // Any step not listed here, such as SIGN_UP or LOG_IN, lands on AuthScreen.
    when (authState.step) {
        // The auth error wins over the switcher error when both are set. With no saved account,
        // onReturnToAccount is null and the username shown falls back to the email.
        AuthStep.WELCOME -> WelcomeScreen(
            isGoogleSignInAvailable = authState.isGoogleSignInAvailable,
            onSignUp = { authViewModel.goTo(AuthStep.SIGN_UP) },
            onLogIn = { authViewModel.goTo(AuthStep.LOG_IN) },
            onGoogleSignIn = { authViewModel.signInWithGoogle(keyringContext) },
            modifier = modifier,
            // One-tap return to the saved account, when there is one.
            returnToName = switcherState.returnTo?.let { it.username ?: it.email },
            onReturnToAccount = switcherState.returnTo?.let { account ->
                { switcherViewModel.switchTo(account) { } }
            },
            isReturning = switcherState.switchingTo != null,
            isBusy = authState.isLoading,
            errorMessage = authState.errorMessage ?: switcherState.errorMessage
        )
        AuthStep.FORGOT -> ForgotPasswordScreen(
            state = authState,
            onEmailChange = authViewModel::onEmailChange,
            onSendCode = authViewModel::sendPasswordReset,
            onNavigate = authViewModel::goTo,
            modifier = modifier
        )
        AuthStep.RESET -> ResetPasswordScreen(
            state = authState,
            onCodeChange = authViewModel::onCodeChange,
            onNewPasswordChange = authViewModel::onNewPasswordChange,
            onSubmit = authViewModel::resetPassword,
            onResend = authViewModel::sendPasswordReset,
            onNavigate = authViewModel::goTo,
            modifier = modifier
        )
        AuthStep.VERIFY_CODE -> VerifyCodeScreen(
            state = authState,
            onCodeChange = authViewModel::onCodeChange,
            onSubmit = authViewModel::verifyCode,
            onResend = authViewModel::resendCode,
            onNavigate = authViewModel::goTo,
            modifier = modifier
        )
        else -> AuthScreen(
            state = authState,
            onEmailChange = authViewModel::onEmailChange,
            onPasswordChange = authViewModel::onPasswordChange,
            onUsernameChange = authViewModel::onUsernameChange,
            onAcceptedGuidelinesChange = authViewModel::onAcceptedGuidelinesChange,
            onSubmit = authViewModel::submit,
            onSwitchStep = authViewModel::goTo,
            modifier = modifier
        )
    }
}

/** Walks the context wrappers down to the hosting activity, if any. */
internal fun Context.findActivity(): Activity? {
    var c = this
    // An Activity is itself a ContextWrapper, so it has to be checked before unwrapping. The loop
    // ends with null at the first context that wraps nothing, such as a plain application context.
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}
