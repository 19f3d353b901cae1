/*
 * Shows a GIF picked from a content Uri in a frame shaped for the profile target and lets the user
 * confirm or cancel it. GifPreviewScreen reads the file's bytes in a LaunchedEffect keyed on the
 * uri, stores either the bytes or an error message in remembered state, and derives the size limit
 * check from them. GifFrame has Coil load the picture straight from the uri, so the bytes are only
 * checked against the limit and handed to onUse. The caller owns isUploading, which disables both
 * buttons while a save runs.
 */
package com.torrador.app.ui.profile

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.profile.ProfileImage
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.theme.AppShapes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.ceil

// Preview of a picked GIF before it is used: the user sees it rendered, then
// either confirms or cancels.
//
// The frame is 1:1 in a circle for the avatar and 16:9 for the banner.
@Composable
fun GifPreviewScreen(
    uri: Uri,
    target: ProfileImage,
    isUploading: Boolean,
    onCancel: () -> Unit,
    onUse: (bytes: ByteArray) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    // Read the bytes once: both to gate the upload size and to hand to onUse.
    var gifBytes by remember(uri) { mutableStateOf<ByteArray?>(null) }
    // Keying both states on uri clears them when a new uri arrives, so bytes or an error from the
    // previous pick are not shown.
    var readError by remember(uri) { mutableStateOf<String?>(null) }
    LaunchedEffect(uri) {
        // The read runs on Dispatchers.IO, off the main thread. A thrown exception and a null
        // stream from openInputStream both end up as null and show the same message.
        val bytes = withContext(Dispatchers.IO) {
            runCatching {
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }.getOrNull()
        }
        if (bytes == null) readError = "That file could not be read. Try picking it again."
        else gifBytes = bytes
    }
    // The limit is 8,388,608 bytes. A file of exactly that size passes, and one more byte fails.
    // The check stays false while the bytes are still loading.
    val tooLarge = gifBytes != null && gifBytes!!.size > 8 * 1024 * 1024

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 20.dp),
    ) {
        Spacer(Modifier.height(20.dp))
        Text(
            when (target) {
                ProfileImage.AVATAR -> "Your picture, moving"
                ProfileImage.BANNER -> "Your banner, moving"
            },
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "Centred to fit. GIFs keep moving, so they are not cropped.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 2.dp),
        )

        // weight(1f) gives the preview the height left over after the titles, the size warning and
        // the buttons.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // One load sets either the error or the bytes. This shows the message if the read
            // failed, a spinner until bytes arrive, and the frame after that.
            when {
                readError != null -> Text(
                    readError!!,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                gifBytes == null -> AppLoader(
                    modifier = Modifier.size(26.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp,
                )
                else -> GifFrame(uri, target)
            }
        }

        if (tooLarge) {
            // The size is rounded up to one decimal. For 8,500,000 bytes: 85,000,000 / 1,048,576 ≈
            // 81.06, ceil gives 82, then / 10 gives 8.2 MB. Rounding up means a file just over the
            // limit never reads as 8.0 MB.
            Text(
                "This one is ${ceil(gifBytes!!.size * 10.0 / (1024 * 1024)) / 10} MB. 8 MB is the limit -- pick a shorter or smaller GIF.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onCancel, enabled = !isUploading) { Text("Cancel") }
            Spacer(Modifier.weight(1f))
            // onUse receives the same bytes that were size-checked. The button stays disabled
            // until they load, while they exceed the limit, and during an upload.
            Button(
                onClick = { gifBytes?.let(onUse) },
                enabled = gifBytes != null && !tooLarge && !isUploading,
                shape = AppShapes.button,
            ) {
                Text(if (isUploading) "Saving..." else "Use this GIF")
            }
        }
    }
}

// Centred crop at the target's proportions.
@Composable
private fun GifFrame(uri: Uri, target: ProfileImage) {
    // The ratio is width over height: 1 for the avatar and about 1.78 for the banner.
    val ratio = if (target == ProfileImage.AVATAR) 1f else 16f / 9f
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // Fit inside the available area without distorting.
        val width = minOf(maxWidth, maxHeight * ratio)
        // For example, a banner in a 360 by 150 dp area gets min(360, 150 × 1.78 ≈ 266.7), so it
        // is about 266.7 dp wide and 150 dp high. A 16:9 frame as wide as the area would be too
        // tall to fit.
        AsyncImage(
            model = uri,
            contentDescription = "The GIF you picked",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .width(width)
                .aspectRatio(ratio)
                .clip(if (target == ProfileImage.AVATAR) CircleShape else AppShapes.card)
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
    }
}
