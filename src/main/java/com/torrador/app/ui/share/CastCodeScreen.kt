/*
 * Builds a subject's code card off the main thread and shows it in a full-screen dialog with a
 * fade-in, plus share and optional save actions. A LaunchedEffect keyed on the subject loads the
 * cover on the IO dispatcher and renders the card on the Default dispatcher. It then stores the
 * bitmap in card, or marks failed when no bitmap came back. The centre box reads those two states
 * to pick the image, the error text or the loader. Both action buttons read card and share the
 * busy flag, so a running share or save disables both.
 */
package com.torrador.app.ui.share

import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torrador.app.share.CastCard
import com.torrador.app.share.StoryRenderer
import com.torrador.app.share.StorySubject
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.theme.AppShapes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full-screen preview of a subject's scannable code card, with share and
 * save actions.
 */
@Composable
fun CastCodeScreen(
    subject: StorySubject,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // This scope is tied to the composable, so closing the dialog cancels any share or save still
    // in flight.
    val scope = rememberCoroutineScope()

    // Stays null while rendering is in progress and when rendering produced nothing; failed tells
    // those two cases apart.
    var card by remember { mutableStateOf<Bitmap?>(null) }
    // Becomes true only after a render attempt returns null; null card with false failed means the
    // loader is still showing.
    var failed by remember { mutableStateOf(false) }
    // One flag for both buttons, so a second tap on either cannot start overlapping work.
    var busy by remember { mutableStateOf(false) }

    // Keyed on subject, so passing a different subject cancels this run and starts loading again.
    LaunchedEffect(subject) {
        val cover = withContext(Dispatchers.IO) { StoryRenderer.loadCover(subject.artworkUrl) }
        val bmp = withContext(Dispatchers.Default) {
            // runCatching turns any throwable from render into null, so a bad render shows the
            // error text instead of escaping the effect.
            runCatching { CastCard.render(context, subject, cover) }.getOrNull()
        }
        // These writes happen after both withContext blocks return, back on the effect's own
        // context.
        card = bmp
        failed = bmp == null
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, "Close", tint = MaterialTheme.colorScheme.onBackground) }
                Text("Torrador code", color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }

            // The card scales to fill what's left, so it has to fit on a small
            // screen as well as a tall one.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The delegated state is copied to a local so the null check smart-casts for the
                // code below.
                val bmp = card
                if (bmp != null) {
                    // The Animatable is remembered inside this branch, so it starts at 0 the first
                    // time the image enters composition.
                    val revealed = remember { Animatable(0f) }
                    // Keyed on the bitmap, so the reveal runs when a card first arrives; over 340
                    // ms the value eases from 0 to 1.
                    LaunchedEffect(bmp) {
                        revealed.animateTo(1f, tween(340, easing = FastOutSlowInEasing))
                    }
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = "Torrador code for ${subject.title}. Scan it with a phone camera to open it.",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .widthIn(max = 420.dp)
                            .heightIn(max = 560.dp)
                            .aspectRatio(0.8f)
                            .graphicsLayer {
                                // The layer block reads the animated value at draw time, so each
                                // frame updates the layer without recomposing the Image.
                                alpha = revealed.value
                                // At 0 the card is invisible at 96% size, at 0.5 it is half opaque
                                // at 98%, and at 1 it is fully opaque at full size.
                                val scale = 0.96f + 0.04f * revealed.value
                                scaleX = scale
                                scaleY = scale
                            }
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color(0xFF1C1818))
                    )
                } else if (failed) {
                    // Reached only when rendering finished without a bitmap; there is no retry
                    // other than a new subject.
                    Text("This can't be made into a code right now.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                } else {
                    // Shown while card is null and failed is still false, meaning the render has
                    // not finished.
                    AppLoader()
                }
            }

            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The early return below only guards a null card; the enabled check already
                    // blocks taps until a card exists.
                    Button(
                        onClick = {
                            val bmp = card ?: return@Button
                            busy = true
                            scope.launch {
                                // share is called on the scope's own context with no dispatcher
                                // switch, unlike save; busy is cleared only after it returns.
                                val ok = CastCard.share(context, bmp, subject)
                                busy = false
                                // A toast appears only when sharing fails; a successful share
                                // shows nothing here.
                                if (!ok) Toast.makeText(context, "Couldn't share the code. Try again.", Toast.LENGTH_SHORT).show()
                            }
                        },
                        enabled = card != null && !busy,
                        modifier = Modifier.weight(1f).height(48.dp),
                        shape = AppShapes.button
                    ) { Text("Share code") }

                    // When saving is unavailable this button is left out entirely, and the share
                    // button's weight lets it take the full row.
                    if (CastCard.canSave) {
                        OutlinedButton(
                            onClick = {
                                val bmp = card ?: return@OutlinedButton
                                busy = true
                                scope.launch {
                                    // Saving runs on the IO dispatcher and gets the subject's
                                    // title alongside the bitmap.
                                    val ok = withContext(Dispatchers.IO) { CastCard.save(context, bmp, subject.title) }
                                    busy = false
                                    // Unlike share, save reports both outcomes, because a
                                    // successful save gives no other visible sign.
                                    Toast.makeText(
                                        context,
                                        if (ok) "Saved to your photos" else "Couldn't save the code. Try again.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            },
                            enabled = card != null && !busy,
                            modifier = Modifier.weight(1f).height(48.dp),
                            shape = AppShapes.button,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                        ) { Text("Save image") }
                    }
                }
                // Fixed hint text under the buttons, shown in every state, including while loading
                // or after a failure.
                Text("Anyone can scan it with their phone camera. Put it on a poster, a flyer or your story.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 8.dp))
            }
        }
    }
}
