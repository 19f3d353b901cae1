/*
 * Builds a full-screen dialog that turns a StorySubject into a story picture and lets the user
 * share it or copy its link. A loading effect fetches the cover and lines once per subject,
 * derives a palette from the cover, and then sets ready. A second effect re-renders the picture
 * off the main thread whenever the style, accent, line window or palette changes. Every choice
 * lives in state remembered inside StoryMakerScreen. Preview draws the latest bitmap under a
 * sticker outline. The bottom bar hands that bitmap to shareStory or puts the link on the
 * clipboard through copyLink.
 */
package com.torrador.app.ui.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torrador.app.share.StoryRenderer
import com.torrador.app.share.StoryStyle
import com.torrador.app.share.StorySubject
import com.torrador.app.ui.components.shareBoxIcon
import com.torrador.app.ui.theme.AppShapes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The back arrow and any dismiss request from the dialog both call onDismiss; nothing here closes
 * the dialog on its own after sharing.
 */
@Composable
fun StoryMakerScreen(subject: StorySubject, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val artwork = remember { mutableStateOf<Bitmap?>(null) }
    val ready = remember { mutableStateOf(false) }
    val lines = remember { mutableStateOf<List<String>>(emptyList()) }
    // Starts from StoryRenderer.palette(null) so the colour row has swatches before the cover
    // arrives; the loading effect replaces it with the extracted palette.
    val palette = remember { mutableStateOf(StoryRenderer.palette(null)) }

    // Subjects with a release date open on the SOON style, all others on SIGNAL.
    val style = remember { mutableStateOf(if (subject.releaseAt != null) StoryStyle.SOON else StoryStyle.SIGNAL) }
    // Index into palette.value, chosen by tapping a swatch; it picks the accent passed to
    // renderStory.
    val accentIndex = remember { mutableIntStateOf(0) }
    // windowStart and windowSize describe one contiguous run of entries in lines; the run starts
    // two entries long and the tap rules below keep it between one and four.
    val windowStart = remember { mutableIntStateOf(0) }
    val windowSize = remember { mutableIntStateOf(2) }
    // Stays null until the first render finishes, which keeps the share button disabled and leaves
    // Preview as an empty dark frame.
    val preview = remember { mutableStateOf<Bitmap?>(null) }
    val sharing = remember { mutableStateOf(false) }

    // Load the cover and the lines, then derive the palette from the cover.
    LaunchedEffect(subject) {
        // Both the cover and the lines come from one IO call as a pair, so neither is shown before
        // the other.
        val (bitmap, fetchedLines) = withContext(Dispatchers.IO) { loadCoverAndLyrics(subject) }
        artwork.value = bitmap
        // The palette is derived on the Default dispatcher and assigned before lines, so the
        // swatches and lines update in the same pass that ready completes.
        palette.value = withContext(Dispatchers.Default) { extractPalette(bitmap) }
        lines.value = fetchedLines
        // The run starts on the first non-blank line; indexOfFirst gives -1 when every line is
        // blank or there are none, which is coerced to 0. For example, ["", "a", "b"] starts the
        // run at 1.
        windowStart.intValue = fetchedLines.indexOfFirst { it.isNotBlank() }.coerceAtLeast(0)
        // Set last, so the render effect below only proceeds once artwork, palette and lines have
        // all been assigned.
        ready.value = true
    }

    // Slices the raw list, blank entries included, so the run can carry empty strings: start 1 and
    // size 2 over ["", "a", "", "b"] gives ["a", ""]. With no lines it is empty.
    val chosen = lines.value.drop(windowStart.intValue).take(windowSize.intValue)

    // Re-render the picture whenever anything it depends on changes.
    LaunchedEffect(ready.value, style.value, accentIndex.intValue, windowStart.intValue, windowSize.intValue, palette.value) {
        // Changes to windowStart made during loading restart this effect too, and this early
        // return skips them until ready is true.
        if (!ready.value) return@LaunchedEffect
        // A key change cancels the running effect, and withContext then throws instead of
        // returning, so an older, slower render never overwrites a newer preview.
        preview.value = withContext(Dispatchers.Default) {
            renderStory(context, subject, chosen, style.value, artwork.value, palette.value, accentIndex.intValue)
        }
    }

    // Recomputed on each composition; SIGNAL and POSTER are always offered, LYRICS only when some
    // line has text, SOON only with a release date.
    val availableStyles = buildList {
        add(StoryStyle.SIGNAL)
        add(StoryStyle.POSTER)
        if (lines.value.any { it.isNotBlank() }) add(StoryStyle.LYRICS)
        if (subject.releaseAt != null) add(StoryStyle.SOON)
    }

    // Turning off the platform width lets the dialog fill the screen, and turning off
    // decorFitsSystemWindows leaves the inset padding to the column below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .statusBarsPadding()
                .navigationBarsPadding(),
        ) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onBackground)
                }
                Text("Story", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }

            // The weight gives this scrolling middle part whatever height the header and bottom
            // bar leave, so the share buttons stay pinned at the bottom.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                Preview(preview.value)

                Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
                    Label("Style")
                    // Style chips scroll horizontally so none is clipped off-screen.
                    Row(
                        Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        availableStyles.forEach { option ->
                            StyleChip(option.label, style.value == option) { style.value = option }
                        }
                    }

                    // Only these two styles show the colour picker; the accent index still reaches
                    // renderStory for the others.
                    if (style.value == StoryStyle.POSTER || style.value == StoryStyle.LYRICS) {
                        Label("Colour")
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            palette.value.forEachIndexed { index, colour ->
                                val ring = if (index == accentIndex.intValue) MaterialTheme.colorScheme.onBackground else Color.Transparent
                                Box(
                                    Modifier
                                        .size(40.dp)
                                        .then(if (index == accentIndex.intValue) Modifier.border(2.dp, ring, CircleShape) else Modifier)
                                        .padding(4.dp)
                                        .clip(CircleShape)
                                        .background(Color(colour))
                                        .clickable { accentIndex.intValue = index },
                                )
                            }
                        }
                    }

                    if (style.value == StoryStyle.LYRICS) {
                        Label("Lines  ·  up to four in a row")
                        // Selection is a contiguous window: set the start, grow the length, and a tap inside it
                        // shortens it again.
                        Column(Modifier.heightIn(max = 260.dp).verticalScroll(rememberScrollState())) {
                            lines.value.forEachIndexed { lineIndex, text ->
                                if (text.isBlank()) {
                                    Spacer(Modifier.height(8.dp))
                                } else {
                                    val lineSelected = lineIndex in windowStart.intValue until windowStart.intValue + windowSize.intValue
                                    Text(
                                        text,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(if (lineSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else Color.Transparent)
                                            .clickable {
                                                when {
                                                    lineSelected -> {
                                                        // A tap on the first line shortens the run by one; a tap further
                                                        // in makes the run end just above the tapped line.
                                                        windowSize.intValue = if (lineIndex == windowStart.intValue) {
                                                            (windowSize.intValue - 1).coerceAtLeast(1)
                                                        } else {
                                                            lineIndex - windowStart.intValue
                                                        }
                                                    }
                                                    // A line below the start, within four lines of it, extends the run
                                                    // up to that line; any other line starts a new run of its own.
                                                    lineIndex > windowStart.intValue &&
                                                        lineIndex < windowStart.intValue + 4 -> {
                                                        windowSize.intValue = lineIndex - windowStart.intValue + 1
                                                    }
                                                    else -> {
                                                        // Any line above the start, or four or more below
                                                        // it, lands here, so a run can never grow upward.
                                                        windowStart.intValue = lineIndex
                                                        windowSize.intValue = 1
                                                    }
                                                }
                                            }
                                            .padding(horizontal = 10.dp, vertical = 7.dp),
                                        color = if (lineSelected) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontWeight = if (lineSelected) FontWeight.SemiBold else FontWeight.Normal,
                                        fontSize = 14.sp,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                }
            }

            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = {
                            val picture = preview.value ?: return@Button
                            sharing.value = true
                            scope.launch { shareStory(context, picture, subject, sharing) }
                        },
                        modifier = Modifier.weight(1f).height(48.dp),
                        enabled = preview.value != null && !sharing.value,
                        shape = AppShapes.button,
                    ) { StoryButtonText("Share to Stories") }

                    // Copies the link so it can be pasted into a Link sticker by hand.
                    OutlinedButton(
                        onClick = { copyLink(context, subject.link) },
                        modifier = Modifier.height(48.dp),
                        enabled = subject.link != null,
                        shape = AppShapes.button,
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                    ) { StoryOutlinedButtonText("Copy link") }
                }
                Text(
                    "Choose Instagram, then Story. The link is copied: add a Link sticker and paste it.",
                    modifier = Modifier.padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

// Scaled-down preview of the rendered story, with the link sticker area outlined on top.
@Composable
private fun Preview(picture: Bitmap?) {
    // The height is capped at 520dp and the width comes from the 9:16 aspect ratio, so at the cap
    // the frame is about 292dp wide.
    BoxWithConstraints(
        Modifier
            .padding(top = 4.dp, bottom = 8.dp)
            .heightIn(max = 520.dp)
            .fillMaxHeight()
            .aspectRatio(9f / 16f)
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0xFF1C1818)),
    ) {
        // Without a picture only the dark rounded background shows, with no sticker outline.
        if (picture != null) {
            Image(picture.asImageBitmap(), contentDescription = "Story preview", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)

            // Outline of the area where the link sticker goes.
            val stickerTop = maxHeight * 0.78125f
            val stickerHeight = maxHeight * 0.098958336f
            Box(
                Modifier
                    .offset(x = maxWidth * 0.17f, y = stickerTop)
                    .width(maxWidth * 0.66f)
                    .height(stickerHeight),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    drawRoundRect(
                        color = Color.White.copy(alpha = 0.55f),
                        cornerRadius = CornerRadius(10.dp.toPx()),
                        style = Stroke(
                            width = 2.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f)),
                        ),
                    )
                }
                Text("Your link sticker goes here", color = Color.White.copy(alpha = 0.9f), fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun Label(text: String) {
    // Labels are uppercased before display, so "Style" is shown as "STYLE".
    Text(
        text.uppercase(),
        modifier = Modifier.padding(top = 18.dp, bottom = 9.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
        letterSpacing = 1.sp,
    )
}

@Composable
private fun StyleChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selection changes both the fill and the border colour; unselected chips keep a transparent
    // 1.5dp border so their size matches the selected one.
    Box(
        Modifier
            .clip(AppShapes.chip)
            .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else MaterialTheme.colorScheme.surfaceVariant)
            .border(1.5.dp, if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, AppShapes.chip)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(label, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
    }
}

private fun copyLink(context: Context, url: String?) {
    if (url == null) return
    // The safe cast and the safe call let a null service skip the copy instead of throwing.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText("Torrador link", url))
    // Android 13+ confirms the copy itself.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show()
    }
}

/** The share button's content: the share glyph, then the bold label. */
@Composable
private fun StoryButtonText(text: String) {
    // The icon has no content description because the text beside it already names the action; the
    // three children are laid out by the Button's own row.
    Icon(shareBoxIcon, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(text, fontWeight = FontWeight.SemiBold)
}

/** The outlined button's label, in the text colour rather than the button's accent. */
@Composable
private fun StoryOutlinedButtonText(text: String) {
    // Only the colour is overridden here; size and weight come from the OutlinedButton's default
    // text style.
    Text(text, color = MaterialTheme.colorScheme.onBackground)
}
