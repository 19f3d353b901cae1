/*
 * Draws the sign-in landing screen: a glowing brand mark, a headline, an optional error line, and
 * stacked entry actions that call back to the host when tapped. WelcomeScreen owns one infinite
 * animation that drives the glow, and hands out staggered indices to Entrance, which fades and
 * lifts each wrapped action in turn. The action composables share the pill SHAPE and only report
 * clicks. The busy and returning flags change labels and swallow repeat taps, while the caller
 * keeps the state behind them.
 */
package com.torrador.app.ui.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrador.app.R
import com.torrador.app.ui.components.BetaBadge
import com.torrador.app.ui.components.BrandBackdrop
import com.torrador.app.ui.components.hairlineBorder
import com.torrador.app.ui.theme.rememberDisplayFamily

import kotlinx.coroutines.delay

/**
 * Tint Color.Unspecified keeps the drawable's own colours, and the null description leaves the
 * icon unannounced because the label beside it carries the meaning.
 */
@Composable
internal fun GoogleMark() {
	Icon(
		painter = painterResource(id = R.drawable.ic_google),
		contentDescription = null,
		modifier = Modifier.size(18.dp),
		tint = Color.Unspecified,
	)
}

/** The landing gate — the mark, a one-line promise, and the entry points, on
 *  black with a quiet accent wash behind the mark. */
@Composable
fun WelcomeScreen(
	isGoogleSignInAvailable: Boolean,
	onSignUp: () -> Unit,
	onLogIn: () -> Unit,
	onGoogleSignIn: () -> Unit,
	modifier: Modifier = Modifier,
	returnToName: String? = null,
	onReturnToAccount: (() -> Unit)? = null,
	isReturning: Boolean = false,
	isBusy: Boolean = false,
	errorMessage: String? = null,
) {
	// Read once here so the draw lambda below captures a plain colour instead of looking up the
	// theme during drawing.
	val accent = MaterialTheme.colorScheme.primary
	// The mark breathes — its glow swells and recedes.
	val breath by rememberInfiniteTransition(label = "welcomeGlow").animateFloat(
		initialValue = 0f,
		targetValue = 1f,
		animationSpec = infiniteRepeatable(
			animation = tween(3600, easing = FastOutSlowInEasing),
			repeatMode = RepeatMode.Reverse,
		),
		label = "welcomeBreath",
	)
	// Reveal order of the actions below the headline.
	var step = 0
	// The near-black fill sits under the backdrop, which is drawn at 60% opacity, so the backdrop
	// never shows against a transparent window.
	Box(
		modifier
			.fillMaxSize()
			.background(Color(0xFF070606)),
	) {
		// The brand backdrop, kept softly behind the content.
		BrandBackdrop(Modifier.graphicsLayer { alpha = 0.6f })
		Column(
			Modifier
				.fillMaxSize()
				.padding(horizontal = 28.dp, vertical = 40.dp),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			// This weight and the 1.1 weight below split the leftover height 0.75 to 1.1, which
			// keeps the mark and headline above centre and the actions low.
			Spacer(Modifier.weight(0.75f))
			Box(
				Modifier.drawBehind {
					// breath is read inside the draw lambda, so each animation frame only redraws
					// the glow. The radius runs from 118×0.9 ≈ 106dp at breath 0 to 118×1.08 ≈
					// 127dp at breath 1. It is larger than this box, whose size comes from the
					// 76dp tile, so the glow spills past it unclipped.
					val r = 118.dp.toPx() * (0.9f + breath * 0.18f)
					drawCircle(
						Brush.radialGradient(
							listOf(accent.copy(alpha = 0.42f * (0.55f + breath * 0.45f)), Color.Transparent),
							center,
							r,
						),
						center = center,
						radius = r,
					)
				},
				contentAlignment = Alignment.Center,
			) {
				// The shadow comes before the clip and uses clip = false, so the accent-coloured
				// shadow is not cut off by the rounded clip that follows.
				Box(
					Modifier
						.size(76.dp)
						.shadow(24.dp, RoundedCornerShape(20.dp), clip = false, ambientColor = accent, spotColor = accent)
						.clip(RoundedCornerShape(20.dp))
						.background(Color.Black)
						.hairlineBorder(RoundedCornerShape(20.dp)),
					contentAlignment = Alignment.Center,
				) {
					// The brand mark on black, tinted with the accent.
					Icon(
						painter = painterResource(id = R.drawable.ic_torrador_mark),
						contentDescription = "Torrador",
						modifier = Modifier.size(44.dp),
						tint = accent,
					)
				}
			}
			Spacer(Modifier.height(20.dp))
			BetaBadge()
			Spacer(Modifier.height(18.dp))
			Text(
				text = "Music you haven't\nheard yet.",
				color = Color.White,
				fontSize = 42.sp,
				fontWeight = FontWeight.Black,
				fontFamily = rememberDisplayFamily(),
				letterSpacing = (-1).sp,
				textAlign = TextAlign.Center,
				lineHeight = 44.sp,
			)
			Spacer(Modifier.weight(1.1f))
			// The error sits after the flexible spacer, so it pushes the actions no lower and only
			// takes space away from that spacer.
			if (errorMessage != null) {
				Text(
					text = errorMessage,
					color = MaterialTheme.colorScheme.error,
					style = MaterialTheme.typography.bodySmall,
					textAlign = TextAlign.Center,
					lineHeight = 18.sp,
					modifier = Modifier.padding(bottom = 14.dp),
				)
			}
			// Primary, then Google, then log in, then the remembered-account shortcut.
			Entrance(step++) { PrimaryAction(label = "Sign up free", onClick = onSignUp) }
			if (isGoogleSignInAvailable) {
				Spacer(Modifier.height(12.dp))
				// With Google available the indices are 0, 1, 2, giving delays of 0, 70 and 140ms.
				// Without it, Log in gets index 1, and if availability flips, Log in's entrance
				// restarts because its key changed.
				Entrance(step++) {
					// While busy, the label changes and taps are dropped, so a second sign-in
					// cannot start while one is in progress.
					SecondaryAction(
						label = if (isBusy) "Opening Google…" else "Continue with Google",
						onClick = { if (!isBusy) onGoogleSignIn() },
						leading = { GoogleMark() },
					)
				}
			}
			Spacer(Modifier.height(6.dp))
			Entrance(step++) { TextAction(label = "Log in", onClick = onLogIn) }
			// This shortcut is not wrapped in Entrance, so it appears at once with no fade or
			// rise. In the label, isReturning takes priority over a known name.
			if (onReturnToAccount != null) {
				TextAction(
					label = when {
						isReturning -> "Going back…"
						returnToName != null -> "Back to $returnToName"
						else -> "Back to my account"
					},
					quiet = true,
					onClick = { if (!isReturning) onReturnToAccount() },
				)
			}
			Spacer(Modifier.height(14.dp))
			// The rights promise, quiet at the foot of the screen.
			Text(
				text = "By continuing you agree to only upload music you have the rights to.",
				color = Color.White.copy(alpha = 0.34f),
				style = MaterialTheme.typography.labelSmall,
				textAlign = TextAlign.Center,
				lineHeight = 15.sp,
				modifier = Modifier.fillMaxWidth(),
			)
		}
	}
}

// Stage each action in on appear, one after another, fading in as it rises into place.
@Composable
private fun Entrance(index: Int, content: @Composable () -> Unit) {
	// Keying both the Animatable and the effect on index means a new index starts the fade again
	// from zero, with the delay based on the new position.
	val progress = remember(index) { Animatable(0f) }
	LaunchedEffect(index) {
		delay(ENTRANCE_STAGGER_MS * index)
		progress.animateTo(1f, tween(durationMillis = 320, easing = FastOutSlowInEasing))
	}
	Box(
		Modifier.graphicsLayer {
			alpha = progress.value
			// The offset falls from 38px at progress 0 to 0 at progress 1. It is measured in
			// pixels, not dp, so the visible rise depends on screen density.
			translationY = (1f - progress.value) * ENTRANCE_RISE_PX
		},
	) { content() }
}

/** A full-width white text action; the quiet variant is rendered muted. */
@Composable
private fun TextAction(label: String, onClick: () -> Unit, quiet: Boolean = false) {
	// Clipping to SHAPE before clickable keeps the touch ripple inside the pill outline.
	Box(
		Modifier
			.fillMaxWidth()
			.height(48.dp)
			.clip(SHAPE)
			.clickable(onClick = onClick),
		contentAlignment = Alignment.Center,
	) {
		Text(
			text = label,
			color = if (quiet) Color.White.copy(alpha = 0.6f) else Color.White,
			fontSize = 15.sp,
			style = MaterialTheme.typography.labelLarge,
			fontWeight = FontWeight.Bold,
		)
	}
}

/**
 * A solid primary pill whose shadow is tinted with the same colour and drawn before the clip, so
 * the shadow stays visible around the edge.
 */
@Composable
private fun PrimaryAction(label: String, onClick: () -> Unit) {
	Box(
		Modifier
			.fillMaxWidth()
			.height(54.dp)
			.shadow(14.dp, SHAPE, clip = false, ambientColor = MaterialTheme.colorScheme.primary, spotColor = MaterialTheme.colorScheme.primary)
			.clip(SHAPE)
			.background(MaterialTheme.colorScheme.primary)
			.clickable(onClick = onClick),
		contentAlignment = Alignment.Center,
	) {
		Text(label, color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
	}
}

/**
 * An outlined pill whose icon and label are centred as a group across the full width.
 */
@Composable
private fun SecondaryAction(label: String, onClick: () -> Unit, leading: (@Composable () -> Unit)? = null) {
	Row(
		Modifier
			.fillMaxWidth()
			.height(54.dp)
			.clip(SHAPE)
			.border(1.dp, Color.White.copy(alpha = 0.28f), SHAPE)
			.clickable(onClick = onClick),
		horizontalArrangement = Arrangement.Center,
		verticalAlignment = Alignment.CenterVertically,
	) {
		// The 10dp gap is added only when a leading icon exists, so a label with no icon stays
		// truly centred.
		leading?.let { it(); Spacer(Modifier.width(10.dp)) }
		Text(label, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
	}
}

/**
 * Each call takes an equal weighted share of the row's width and its full height. The 1dp padding
 * leaves a 2dp gap between neighbouring cells.
 */
@Composable
private fun RowScope.Quarter(color: Color) {
	Box(
		Modifier
			.weight(1f)
			.fillMaxSize()
			.padding(1.dp)
			.clip(RoundedCornerShape(2.dp))
			.background(color),
	)
}

/**
 * The 50 is a percentage of the shorter side, which turns every button of any height into a fully
 * rounded pill.
 */
private val SHAPE = RoundedCornerShape(50)

// Delay between entrance steps and the distance each step rises.
private const val ENTRANCE_STAGGER_MS = 70L
private const val ENTRANCE_RISE_PX = 38f
