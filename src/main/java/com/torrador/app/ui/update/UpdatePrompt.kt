/*
 * Shows an available update as a bottom sheet inside a full-window dialog, and reports the user's
 * choice through two callbacks instead of acting on it. The required flag on the state drives
 * every branch. It turns off back-press and scrim dismissal, swaps the headline and body wording,
 * and hides the Later button. One Animatable, started when the dialog content enters composition,
 * drives both the sheet's opacity and its vertical offset. The scrim receives only taps that land
 * outside the sheet, because the sheet consumes its own taps.
 */
package com.torrador.app.ui.update

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torrador.app.R
import com.torrador.app.ui.theme.AppShapes
import com.torrador.app.ui.theme.rememberDisplayFamily
import com.torrador.app.ui.theme.rememberMonoFamily
import com.torrador.app.update.UpdateState

/**
 * The clip and the border both use this shape, so the outline follows the same 14 dp corners as
 * the filled background.
 */
private val SheetShape = RoundedCornerShape(14.dp)

/**
 * The in-app update prompt, presented as a sheet sliding up from the bottom
 * edge of a full-screen dialog.
 *
 * Only a [UpdateState.Available] carries the data the prompt needs (the new
 * version), so the composable takes that subtype directly.
 *
 * When [UpdateState.Available.required] is set, the prompt cannot be
 * dismissed: no back press, no tap outside, no "Later" button.
 */
@Composable
fun UpdatePrompt(
    state: UpdateState.Available,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Every dismissal path goes through this guard: the dialog's request, the scrim tap and the
    // Later button. For a required update it does nothing, so onDismissRequest cannot reach
    // onDismiss even if the dialog raises it.
    val dismiss = { if (!state.required) onDismiss() }
    // Outside clicks are off at the dialog level and handled by the full-size scrim Box below.
    // With usePlatformDefaultWidth off, the dialog content is not held to the platform's default
    // width.
    Dialog(
        onDismissRequest = dismiss,
        properties = DialogProperties(
            dismissOnBackPress = !state.required,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Slide up + fade in.
        val arrive = remember { Animatable(0f) }
        // Keyed on Unit, so the entrance runs once each time this content enters composition, not
        // on every recomposition. The Animatable is remembered in the same scope, so a prompt
        // shown again starts from 0.
        LaunchedEffect(Unit) {
            // Animates from 0 to 1 over 320 ms. The value is read inside graphicsLayer, so each
            // frame changes only the layer's alpha and translation.
            arrive.animateTo(1f, tween(320, easing = FastOutSlowInEasing))
        }

        // A tap anywhere outside the sheet dismisses an optional prompt.
        val scrimInteraction = remember { MutableInteractionSource() }
        // The scrim paints nothing; it only catches taps and pins the sheet to the bottom. Because
        // clickable comes before the insets and padding, the tappable area also covers the padded
        // margins around the sheet.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = scrimInteraction,
                    indication = null,
                    enabled = !state.required,
                    onClick = dismiss,
                )
                // Keep the bottom-aligned sheet above the navigation bar.
                .navigationBarsPadding()
                .padding(horizontal = 12.dp, vertical = 12.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            val sheetInteraction = remember { MutableInteractionSource() }
            // graphicsLayer comes first in the chain, so the fade and slide move the clip,
            // background, border and content as one unit.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        alpha = arrive.value
                        // At arrive 0 the sheet sits 28 dp below its resting place and is
                        // invisible. At 0.5 it is 14 dp down at half opacity. At 1 it rests in
                        // place, fully opaque.
                        translationY = (1f - arrive.value) * 28.dp.toPx()
                    }
                    .clip(SheetShape)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f), SheetShape)
                    // Taps on the sheet must not reach the scrim beneath.
                    .clickable(
                        interactionSource = sheetInteraction,
                        indication = null,
                    ) {}
                    .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 14.dp),
            ) {
                // Header: the gradient mark on the left, with the label and version stacked to its
                // right.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The gradient mark: 44 dp square.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(AppShapes.card)
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        MaterialTheme.colorScheme.primary,
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.72f),
                                    ),
                                ),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // With a null contentDescription, accessibility services pass over the
                        // mark, and the version text beside it carries the meaning.
                        Icon(
                            painter = painterResource(R.drawable.ic_torrador_mark),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = Color.White,
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        // The wording follows the required flag, so the same slot reads "needed"
                        // or "available".
                        Text(
                            text = if (state.required) "UPDATE NEEDED" else "UPDATE AVAILABLE",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = rememberMonoFamily(),
                            letterSpacing = 1.2.sp,
                            maxLines = 1,
                        )
                        Spacer(Modifier.height(2.dp))
                        // With maxLines 1 and the default overflow, a long versionName is cut off
                        // at the column's width instead of wrapping.
                        Text(
                            text = "Torrador ${state.versionName}",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = rememberDisplayFamily(),
                            letterSpacing = (-0.3).sp,
                            lineHeight = 26.sp,
                            maxLines = 1,
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // When summary is null no Text is emitted, and spacedBy puts its 8 dp only
                    // between the children that remain, so no empty gap is left.
                    state.summary?.let { summary ->
                        Text(
                            summary,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                    // Always shown. It explains what installing does, with one wording for
                    // required updates and another for optional ones.
                    Text(
                        text = if (state.required) {
                            "This version can no longer be used. The new one installs over it, and you stay signed in."
                        } else {
                            "It installs over this one. You stay signed in, and nothing is lost."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                Spacer(Modifier.height(18.dp))

                // Content colour is fixed to white rather than onPrimary, matching the white tint
                // on the mark.
                val primaryColors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Color.White,
                )
                // Pressing Update does not close the dialog here. Whether the prompt goes away
                // depends on the caller, for required updates as well.
                Button(
                    onClick = onUpdate,
                    shape = AppShapes.button,
                    colors = primaryColors,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                ) {
                    Text("Update", fontWeight = FontWeight.SemiBold)
                }
                // The Later button appears only when the update is optional. It still calls the
                // guarded dismiss, so it behaves the same as a scrim tap or back press.
                if (!state.required) {
                    // Optional: dismiss. A required update offers no way out.
                    TextButton(
                        onClick = dismiss,
                        shape = AppShapes.button,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 2.dp),
                    ) {
                        Text("Later", fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}
