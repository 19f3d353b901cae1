/*
 * Draws the log-in and sign-up form from an AuthUiState it never changes itself: field values, the
 * consent flag, the loading flag and messages come in, and every edit, submit or step change goes
 * back out through the callbacks. Password visibility is the only state held here. AuthScreen
 * stacks a back button, brand mark, title, fields, consent row, messages, submit pill and links,
 * and wraps each in Rise so they fade and slide up one after another by slot index. The private
 * helpers each take an enabled flag, which AuthScreen ties to loading, and two local animations
 * run from state: an error shake and a breathing halo.
 */
package com.torrador.app.ui.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.R
import com.torrador.app.auth.AuthStep
import com.torrador.app.auth.AuthUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.BrandBackdrop
import com.torrador.app.ui.components.hairlineBorder
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.rememberDisplayFamily

import kotlinx.coroutines.delay

// Sign-up / log-in screen that switches mode in place, with elements that rise
// into place on entry and fields that glow on focus.
@Composable
fun AuthScreen(
    state: AuthUiState,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onAcceptedGuidelinesChange: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    onSwitchStep: (AuthStep) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any step other than SIGN_UP renders the log-in layout. This flag picks the fields, texts and
    // slot numbers, and it is the key that replays every Rise entrance when it flips.
    val isSignUp = state.step == AuthStep.SIGN_UP
    val accent = MaterialTheme.colorScheme.primary
    // Submitting needs no request in flight and, in sign-up only, accepted guidelines; field
    // contents are not checked here. For example, sign-up with consent unticked gives false, and
    // log-in with empty fields gives true. Both the pill and the keyboard Done action read this
    // value.
    val ready = !state.isLoading && (!isSignUp || state.acceptedGuidelines)
    // The error shakes the form once when it appears.
    val shake = remember { Animatable(0f) }
    // Keyed on the message text, so the effect restarts whenever the text changes, even from one
    // error to a different one. A repeat of the same text starts no new shake. A change to null
    // restarts the effect but skips the animation, and a new error during a shake cancels the old
    // run and continues from the current offset.
    LaunchedEffect(state.errorMessage) {
        if (state.errorMessage != null) {
            shake.animateTo(
                0f,
                keyframes {
                    // The duration matches the last keyframe at 380 ms, so the final 0 lands
                    // exactly when the animation ends.
                    durationMillis = 380
                    -14f at 50
                    12f at 110
                    -9f at 170
                    6f at 230
                    -3f at 290
                    0f at 380
                },
            )
        }
    }
    // One slow breath behind the brand mark.
    val breath =
        rememberInfiniteTransition(label = "authGlow")
            .animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec =
                    infiniteRepeatable(
                        tween(3600, easing = FastOutSlowInEasing),
                        RepeatMode.Reverse,
                    ),
                label = "authBreath",
            )

    // The opaque near-black base sits under the translucent backdrop, so the screen color does not
    // depend on what is behind the window.
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(Color(0xFF070606)),
    ) {
        // Drawn first, the backdrop lies beneath the Column. The alpha on its graphics layer fades
        // the whole backdrop as one layer instead of each of its parts.
        BrandBackdrop(Modifier.graphicsLayer { alpha = 0.45f })
        // imePadding comes after verticalScroll, so it sits inside the scroll: the keyboard height
        // is added to the scrollable content, and the lower fields and the submit pill can be
        // scrolled up above the keyboard.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(horizontal = 24.dp, vertical = 20.dp),
        ) {
            // Back to the welcome page.
            Box(
                modifier =
                    Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(0.07f))
                        .clickable(enabled = !state.isLoading) { onSwitchStep(AuthStep.WELCOME) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = Color.White,
                    modifier = Modifier.size(21.dp),
                )
            }

            Spacer(Modifier.height(18.dp))

            // Brand mark with a breathing accent halo.
            Rise(0, isSignUp) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // This wrapper is only as large as the 56 dp mark, and drawBehind does not
                    // clip, so the halo spills well past its bounds around the center.
                    Box(
                        modifier =
                            Modifier.drawBehind {
                                // The breath value is read in the draw lambda, so each animation
                                // frame only redraws the halo and does not recompose the screen.
                                val a = breath.value
                                // The radius swings between 86 × 0.9 ≈ 77.4 dp when breath is 0
                                // and 86 × 1.08 ≈ 92.9 dp when breath is 1.
                                val r = (86.dp.toPx()) * (0.9f + a * 0.18f)
                                // The center alpha runs from 0.55 × 0.38 ≈ 0.21 to 1.0 × 0.38 =
                                // 0.38. The gradient ends transparent at the same radius as the
                                // circle, so the halo has no hard edge.
                                drawCircle(
                                    brush =
                                        Brush.radialGradient(
                                            listOf(
                                                accent.copy(alpha = (0.55f + 0.45f * a) * 0.38f),
                                                Color.Transparent,
                                            ),
                                            center = center,
                                            radius = r,
                                        ),
                                    radius = r,
                                )
                            },
                    ) {
                        // One shape serves the shadow, the clip and the border, so all three
                        // follow the same 15 dp corners.
                        val mark = RoundedCornerShape(15.dp)
                        // The shadow comes before the clip and is itself unclipped, so the accent
                        // glow falls outside the mark. The later clip trims only the black fill
                        // and the hairline border.
                        Box(
                            modifier =
                                Modifier
                                    .size(56.dp)
                                    .shadow(
                                        elevation = 18.dp,
                                        shape = mark,
                                        ambientColor = accent,
                                        spotColor = accent,
                                        clip = false,
                                    )
                                    .clip(mark)
                                    .background(Color.Black)
                                    .hairlineBorder(mark),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The tint uses the theme primary, so the mark follows the same accent
                            // as the halo and the shadow.
                            Icon(
                                painter = painterResource(id = R.drawable.ic_torrador_mark),
                                contentDescription = "Torrador",
                                tint = accent,
                                modifier = Modifier.size(32.dp),
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // The title block is always slot 1. Field slots start at 2 below it.
            Rise(1, isSignUp) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    val display = rememberDisplayFamily()
                    Text(
                        text = if (isSignUp) "Create your account" else "Welcome back",
                        color = Color.White,
                        fontFamily = display,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        letterSpacing = (-0.8).sp,
                        lineHeight = 34.sp,
                    )
                    Text(
                        text =
                            if (isSignUp) {
                                "Free, and it takes a minute."
                            } else {
                                "Log in to pick up where you left off."
                            },
                        modifier = Modifier.padding(top = 6.dp),
                        color = Color.White.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            Spacer(Modifier.height(28.dp))

            // Only this column shakes, so the back button, mark and title stay still while the
            // fields, messages, pill and links move. The offset is read inside graphicsLayer, so
            // each frame of the shake needs no recomposition.
            Column(
                modifier = Modifier.graphicsLayer { translationX = shake.value.dp.toPx() },
            ) {
                // slot is a running index. Each slot++ hands the current number to a Rise and
                // moves on, so delays follow the on-screen order whatever fields are shown.
                var slot = 2
                if (isSignUp) {
                    // In sign-up the username takes slot 2, which pushes email to 3 and password
                    // to 4.
                    Rise(slot++, isSignUp) {
                        AuthField(
                            value = state.username,
                            onValueChange = onUsernameChange,
                            label = "Username",
                            enabled = !state.isLoading,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                }
                // In log-in the email takes slot 2 and the password slot 3.
                Rise(slot++, isSignUp) {
                    AuthField(
                        value = state.email,
                        onValueChange = onEmailChange,
                        label = "Email",
                        enabled = !state.isLoading,
                        keyboardOptions =
                            KeyboardOptions(
                                keyboardType = KeyboardType.Email,
                                imeAction = ImeAction.Next,
                            ),
                    )
                }
                Spacer(Modifier.height(12.dp))
                Rise(slot++, isSignUp) {
                    // Visibility is kept only here and never sent to the state. It starts hidden,
                    // so the field masks its text until Show is tapped.
                    var showPassword by remember { mutableStateOf(false) }
                    // Done checks ready again before submitting, so the keyboard obeys the same
                    // rule as the pill: no submit while loading, or before consent in sign-up.
                    AuthField(
                        value = state.password,
                        onValueChange = onPasswordChange,
                        label = "Password",
                        enabled = !state.isLoading,
                        keyboardOptions =
                            KeyboardOptions(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done,
                            ),
                        keyboardActions =
                            KeyboardActions(onDone = {
                                if (ready) onSubmit()
                            }),
                        visualTransformation =
                            if (showPassword) {
                                // Only the display changes. The text passed to onPasswordChange is
                                // the plain typed text whether it is masked or not.
                                VisualTransformation.None
                            } else {
                                PasswordVisualTransformation()
                            },
                        supporting = if (isSignUp) "At least 6 characters" else null,
                        trailing = {
                            Text(
                                text = if (showPassword) "Hide" else "Show",
                                modifier =
                                    Modifier
                                        .clip(CircleShape)
                                        .clickable { showPassword = !showPassword }
                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                color = Color.White.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold,
                            )
                        },
                    )
                }
                // The consent row exists only in sign-up and follows the password field, so it
                // takes slot 5.
                if (isSignUp) {
                    Spacer(Modifier.height(14.dp))
                    // This captures 5 and leaves slot at 6, the same number the sign-up submit
                    // pill uses.
                    val guidelines = slot++
                    Rise(guidelines, isSignUp) {
                        GuidelinesConsent(
                            accepted = state.acceptedGuidelines,
                            enabled = !state.isLoading,
                            onAcceptedChange = onAcceptedGuidelinesChange,
                        )
                    }
                }
                // The error sits inside the shaken column, so it moves with the shake that its own
                // appearance starts. When it is null, nothing is drawn.
                state.errorMessage?.let { message ->
                    Text(
                        text = message,
                        modifier = Modifier.padding(top = 14.dp, start = 4.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The info message uses muted white instead of the error color. If both are set,
                // both show, error first.
                state.infoMessage?.let { info ->
                    Text(
                        text = info,
                        modifier = Modifier.padding(top = 14.dp, start = 4.dp),
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                Spacer(Modifier.height(24.dp))
                // These constants equal slot's value at this point: 4 after the two log-in fields,
                // 6 after the three sign-up fields and the consent row. Adding or removing a Rise
                // above means changing them too.
                val submitSlot = if (isSignUp) 6 else 4
                // With a 60 ms step, the sign-up pill waits 360 ms and the log-in pill 240 ms
                // before rising.
                Rise(submitSlot, isSignUp) {
                    SubmitPill(
                        label = if (isSignUp) "Create account" else "Log in",
                        enabled = ready,
                        loading = state.isLoading,
                        onClick = onSubmit,
                    )
                }
                Spacer(Modifier.height(10.dp))
                // The link row comes one slot after the pill: slot 5 in log-in and slot 7 in
                // sign-up. In sign-up it waits 420 ms and is fully in at 840 ms.
                Rise(submitSlot + 1, isSignUp) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The forgot-password link appears only in log-in mode.
                        if (!isSignUp) {
                            LinkText(buildAnnotatedString { append("Forgot your password?") }, !state.isLoading) {
                                onSwitchStep(AuthStep.FORGOT)
                            }
                        }
                        // The prefix takes LinkText's 60% white, and the span makes the action
                        // words full white and bold, because the span color overrides the text
                        // color.
                        val toggle =
                            buildAnnotatedString {
                                append(if (isSignUp) "Already have an account? " else "New here? ")
                                withStyle(
                                    SpanStyle(
                                        color = Color.White,
                                        fontWeight = FontWeight.Bold,
                                    ),
                                ) {
                                    append(if (isSignUp) "Log in" else "Create an account")
                                }
                            }
                        LinkText(toggle, !state.isLoading) {
                            // Going to the other mode flips isSignUp, which rekeys every Rise and
                            // replays the staggered entrance.
                            onSwitchStep(if (isSignUp) AuthStep.LOG_IN else AuthStep.SIGN_UP)
                        }
                    }
                }
            }
        }
    }
}

// Elements rise into place in a soft stagger when the step appears; keyed on the
// mode, so switching log in <-> sign up replays the entrance.
@Composable
private fun Rise(
    index: Int,
    key: Any,
    content: @Composable () -> Unit,
) {
    // Keying remember on the mode creates a new Animatable at 0 on every switch, so elements first
    // drop back to invisible. Without this, progress would stay at 1 and the restarted animateTo
    // would have nothing to do.
    val progress = remember(key) { Animatable(0f) }
    LaunchedEffect(key) {
        // The delay grows with the index. For example, index 4 waits 240 ms, then the 420 ms tween
        // puts it fully in place at 660 ms.
        delay(index * 60L)
        progress.animateTo(1f, tween(420, easing = FastOutSlowInEasing))
    }
    Box(
        modifier =
            Modifier.graphicsLayer {
                // At progress 0 the element is invisible and sits 22 dp low; at 0.5 it is half
                // opaque and 11 dp low. graphicsLayer does not change layout, so the space is
                // reserved from the first frame.
                alpha = progress.value
                translationY = (1f - progress.value) * 22.dp.toPx()
            },
    ) { content() }
}

// Glass field: calm at rest, accent glow on focus.
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    supporting: String? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    val accent = MaterialTheme.colorScheme.primary
    // Set only by onFocusChanged. The glow follows focus with a 220 ms fade each way.
    var focused by remember { mutableStateOf(false) }
    val glow by animateFloatAsState(
        targetValue = if (focused) 1f else 0f,
        animationSpec = tween(220),
        label = "fieldGlow",
    )
    val shape = RoundedCornerShape(16.dp)
    // singleLine keeps each field to one line. supporting becomes a Text lambda only when it is
    // non-null, otherwise null is passed and no supporting text is drawn.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier =
            Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused }
                .drawBehind {
                    // Drawing is skipped only when glow is exactly 0, so the gradient is drawn
                    // while the field is focused and during the fade back out.
                    if (glow > 0f) {
                        val r = 16.dp.toPx()
                        // With no size given, the round rect fills the whole field. The gradient
                        // radius is 70% of the width, for example 210 px on a 300 px field, and
                        // the center alpha is at most 0.22 at full glow.
                        drawRoundRect(
                            brush =
                                Brush.radialGradient(
                                    listOf(accent.copy(alpha = 0.22f * glow), Color.Transparent),
                                    center = center,
                                    radius = size.width * 0.7f,
                                ),
                            cornerRadius = CornerRadius(r),
                        )
                    }
                },
        enabled = enabled,
        label = { Text(label) },
        trailingIcon = trailing,
        supportingText =
            supporting?.let {
                { Text(it, color = Color.White.copy(alpha = 0.45f)) }
            },
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = shape,
        colors =
            OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.White.copy(alpha = 0.06f),
                unfocusedContainerColor = Color.White.copy(alpha = 0.045f),
                disabledContainerColor = Color.White.copy(alpha = 0.03f),
                focusedBorderColor = accent,
                unfocusedBorderColor = Color.White.copy(alpha = 0.12f),
                cursorColor = accent,
                focusedLabelColor = Color.White.copy(alpha = 0.8f),
                unfocusedLabelColor = Color.White.copy(alpha = 0.5f),
            ),
    )
}

// The submit action: an accent pill that glows and scales on press.
@Composable
private fun SubmitPill(
    label: String,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
) {
    val accent = MaterialTheme.colorScheme.primary
    val shape = RoundedCornerShape(50)
    // The fill stays accent while loading, even though ready, and so enabled, is false then. Only
    // an idle pill that cannot submit, such as sign-up without consent, fades to 10% white.
    val fillColor by animateColorAsState(
        targetValue = if (enabled || loading) accent else Color.White.copy(alpha = 0.1f),
        animationSpec = tween(220),
        label = "submitFill",
    )
    // The same interaction source goes to clickable and to pressScale. The indication is null, so
    // no default ripple is drawn. The shadow glow is 16 dp only when enabled, so it disappears
    // while loading.
    val interaction = rememberPressInteractionSource()
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(54.dp)
                .shadow(
                    elevation = if (enabled) 16.dp else 0.dp,
                    shape = shape,
                    ambientColor = accent,
                    spotColor = accent,
                    clip = false,
                )
                .clip(shape)
                .background(fillColor)
                .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
                .pressScale(interaction),
        contentAlignment = Alignment.Center,
    ) {
        // The content crossfades between the label and the loader when loading flips. The new
        // content fades in over 160 ms while the old fades out over 120 ms.
        AnimatedContent(
            targetState = loading,
            transitionSpec = { fadeIn(tween(160)) togetherWith fadeOut(tween(120)) },
            label = "submitContent",
        ) { busy ->
            if (busy) {
                AppLoader(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                // In the disabled idle state, the label dims to 40% white to match the faded fill.
                Text(
                    text = label,
                    color = if (enabled) Color.White else Color.White.copy(alpha = 0.4f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * The clip comes before clickable, so the press ripple is pill-shaped. The padding comes after
 * clickable, so it widens the touch area beyond the text itself. A disabled link ignores taps.
 */
@Composable
private fun LinkText(
    text: AnnotatedString,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Text(
        text = text,
        modifier =
            Modifier
                .clip(RoundedCornerShape(50))
                .clickable(
                    enabled = enabled,
                    onClick = onClick,
                ).padding(horizontal = 14.dp, vertical = 10.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.Medium,
    )
}

// Explicit consent to the community guidelines, with links to the guidelines and privacy pages.
@Composable
private fun GuidelinesConsent(
    accepted: Boolean,
    enabled: Boolean,
    onAcceptedChange: (Boolean) -> Unit,
) {
    // The handler comes from the composition and opens the addresses built below when a link is
    // tapped.
    val uriHandler = LocalUriHandler.current
    val websiteUrl = "https://site.example"
    val guidelinesUrl = "$websiteUrl/app#guidelines"
    val accent = MaterialTheme.colorScheme.primary
    // The box fill fades between accent and transparent over 160 ms as the caller's accepted flag
    // changes.
    val boxFill by animateColorAsState(
        targetValue = if (accepted) accent else Color.Transparent,
        animationSpec = tween(160),
        label = "consentBox",
    )
    // A tap anywhere on the row sends the negated flag to the caller. The checkbox changes only
    // when the caller passes back a new accepted value, and taps are ignored while loading.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(enabled = enabled) { onAcceptedChange(!accepted) }
                .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // When checked, the border turns transparent and the accent fill takes over. When
        // unchecked, only the 35% white outline shows.
        Box(
            modifier =
                Modifier
                    .padding(top = 1.dp)
                    .size(22.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(boxFill)
                    .border(
                        1.5.dp,
                        if (accepted) Color.Transparent else Color.White.copy(alpha = 0.35f),
                        RoundedCornerShape(7.dp),
                    ),
            contentAlignment = Alignment.Center,
        ) {
            // The check icon has no content description. The label text beside it names the
            // option.
            if (accepted) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(15.dp),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                text = "I agree to the community guidelines",
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The guidelines/privacy links only show when a site address is set.
            if (websiteUrl.isNotBlank()) {
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each link has its own clickable and is disabled while loading, like the row
                    // around it.
                    Text(
                        text = "Read the guidelines",
                        color = accent,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                        modifier =
                            Modifier.clickable(enabled = enabled) {
                                uriHandler.openUri(guidelinesUrl)
                            },
                    )
                    Text(
                        text = "Privacy",
                        color = accent,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                        modifier =
                            Modifier.clickable(enabled = enabled) {
                                uriHandler.openUri("$websiteUrl/privacy")
                            },
                    )
                }
            }
        }
    }
}
