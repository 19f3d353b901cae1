package com.torrador.app.ui.artist

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.shareBoxIcon
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.AppShapes
import kotlinx.coroutines.launch

// Artist action row: the play-all button, the secondary button and the share button,
// each with its own press feedback.
@Composable
fun ArtistActions(
    canPlay: Boolean,
    playLabel: String = "Play all",
    secondaryLabel: String,
    secondaryIcon: ImageVector?,
    onPlayAll: () -> Unit,
    onSecondary: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both weighted buttons split what is left after the fixed 40dp share box and two 10dp gaps.
    // For example, a 360dp row minus 40dp of padding leaves 320dp, then minus 40 and 20 leaves
    // 260dp, so each button is 130dp.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Play button, filled with the primary colour while playback is possible.
        val playSrc = rememberPressInteractionSource()
        // When canPlay is false, clickable is disabled and emits no presses, so pressScale does
        // not react either.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(AppShapes.button)
                .background(if (canPlay) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                .clickable(
                    interactionSource = playSrc,
                    indication = null,
                    enabled = canPlay,
                    onClick = onPlayAll,
                )
                .pressScale(playSrc),
        ) {
            Icon(
                Icons.Filled.PlayArrow,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                playLabel,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onPrimary,
            )
        }

        // Secondary outline button.
        val selSrc = rememberPressInteractionSource()
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(AppShapes.button)
                .border(1.dp, MaterialTheme.colorScheme.outline, AppShapes.button)
                .clickable(
                    interactionSource = selSrc,
                    indication = null,
                    onClick = onSecondary,
                )
                .pressScale(selSrc),
        ) {
            // The icon and its spacer appear together, so a label without an icon stays centred
            // with no leading gap.
            if (secondaryIcon != null) {
                Icon(
                    secondaryIcon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(6.dp))
            }
            // One line with ellipsis keeps a long label inside the fixed 40dp height and the
            // equal-width slot.
            Text(
                secondaryLabel,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Square share button whose fill fades in while it is pressed.
        val shareSrc = rememberPressInteractionSource()
        val isPressed by shareSrc.collectIsPressedAsState()
        // With indication = null, this 0.12-alpha fill fading over 120ms is the share button's
        // only pressed highlight.
        val fill by animateColorAsState(
            targetValue = MaterialTheme.colorScheme.onBackground.copy(alpha = if (isPressed) 0.12f else 0f),
            animationSpec = tween(120),
            label = "shareFill",
        )
        // Scale of the share button, animated when it is clicked.
        val scale = remember { Animatable(1f) }
        // This scope belongs to the composition, so a running scale animation is cancelled when
        // the header leaves.
        val scope = rememberCoroutineScope()
        // graphicsLayer comes before clip, background and border, so the scale shrinks the fill
        // and outline together.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(40.dp)
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
                .clip(AppShapes.button)
                .background(fill)
                .border(1.dp, MaterialTheme.colorScheme.outline, AppShapes.button)
                .clickable(
                    interactionSource = shareSrc,
                    indication = null,
                    onClick = {
                        scope.launch {
                            // The coroutine is launched without waiting, so onShare runs at once.
                            // A new click cancels any running animation on the same Animatable and
                            // restarts from the current scale.
                            scale.animateTo(0.90f, tween(90))
                            // A spring brings the scale back to 1 after the 90ms shrink to 0.90,
                            // so the button settles instead of stopping hard.
                            scale.animateTo(1f, spring(stiffness = Spring.StiffnessMediumLow))
                        }
                        onShare()
                    },
                ),
        ) {
            // Only this button needs a contentDescription because it has no text label.
            Icon(
                shareBoxIcon,
                contentDescription = "Share",
                tint = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
