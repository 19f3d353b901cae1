/*
 * Holds the code-confirmation screen plus three pieces the auth step screens share: AuthStepColumn
 * for the scrolling page, AuthSubmit for the main button, and AuthMessages for the error and info
 * lines. Each screen passes its AuthUiState through and disables its controls on isLoading. The
 * main button swaps its text for a loader in the same case. All actual work happens in the
 * caller's callbacks.
 */
package com.torrador.app.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.AuthStep
import com.torrador.app.auth.AuthUiState
import com.torrador.app.auth.CODE_LENGTH
import com.torrador.app.ui.components.AppLoader

/** The six-digit code sent on sign-up (or to an address that never confirmed), with a resend. */
@Composable
fun VerifyCodeScreen(
    state: AuthUiState,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onResend: () -> Unit,
    onNavigate: (AuthStep) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Back from this step goes to AuthStep.WELCOME, not to the log-in step.
    AuthStepColumn(
        title = "Check your email",
        line = "Enter the 6-digit code we sent to ${state.pendingEmail}.",
        modifier = modifier,
        back = {
            TextButton(
                onClick = { onNavigate(AuthStep.WELCOME) },
                enabled = !state.isLoading,
                content = ComposableSingletonsVerifyCodeScreenKt.backButtonLambda,
            )
        },
    ) {
        CodeBoxes(value = state.code, enabled = !state.isLoading, onValueChange = onCodeChange)
        AuthMessages(state)
        Spacer(Modifier.height(24.dp))
        // Confirm is enabled only when nothing is loading and the code has exactly CODE_LENGTH
        // characters. With one character short it stays disabled; it turns on with the last digit.
        AuthSubmit("Confirm", state.isLoading, onSubmit, enabled = state.code.length == CODE_LENGTH)
        // Resend is not tied to the code's length. Only loading disables it, so a new code can be
        // requested mid-entry.
        TextButton(
            onClick = onResend,
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsVerifyCodeScreenKt.sendNewCodeLambda,
        )
    }
}

/** The scrolling page of the code and recovery screens: [back], the big heading and its line, then [content]. */
@Composable
internal fun AuthStepColumn(
    title: String,
    line: String,
    modifier: Modifier,
    back: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // imePadding and padding come after verticalScroll, so they pad the scrolled content. The
    // keyboard's height is added at the bottom, letting fields behind the keyboard be scrolled
    // into view.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        // The back slot is drawn first, above the heading, and each screen decides what button
        // goes there and where it leads.
        back()
        Spacer(Modifier.height(24.dp))
        Text(
            title,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Black,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Text(
            line,
            modifier = Modifier.padding(top = 6.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // content runs in ColumnScope, so screens can place their fields directly as column
        // children under the heading's 24.dp bottom padding.
        content()
    }
}

/** The main button of those screens: [text], or the loader while [loading]. */
@Composable
internal fun AuthSubmit(text: String, loading: Boolean, onClick: () -> Unit, enabled: Boolean = true) {
    // The button needs both conditions: not loading and the caller's enabled, which defaults to
    // true. The fixed 52.dp height keeps its size the same when the loader replaces the text.
    Button(
        onClick = onClick,
        enabled = !loading && enabled,
        modifier = Modifier.fillMaxWidth().height(52.dp),
    ) {
        if (loading) AppLoader() else Text(text)
    }
}

/** The error, then the info line, under the fields. */
@Composable
internal fun AuthMessages(state: AuthUiState) {
    // Each message is skipped when null, and both can show at once with the error first. With
    // neither set, nothing is added under the fields.
    state.errorMessage?.let {
        Text(
            it,
            modifier = Modifier.padding(top = 14.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    state.infoMessage?.let {
        Text(
            it,
            modifier = Modifier.padding(top = 14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
