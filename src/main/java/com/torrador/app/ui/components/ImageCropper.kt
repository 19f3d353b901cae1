/*
 * Lets the user frame part of a picked image and hands it back as JPEG bytes. The image is decoded
 * on the IO dispatcher at a reduced size. It is shown with crop scaling inside a frame of the
 * requested aspect ratio, and pinch and drag gestures update the zoom and offset state.
 * clampOffset stops those gestures from exposing empty frame edges, and crop maps the same zoom,
 * offset and frame size back into bitmap pixels. Both depend on scaleFor matching
 * ContentScale.Crop. Zoom and offset reset whenever imageUri changes.
 */
package com.torrador.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/** Longest side the picked image is decoded at, and the longest side of the crop handed back. */
private const val DECODE_MAX = 2048
private const val OUTPUT_MAX = 1080

/**
 * Full-screen crop of the image at [imageUri] to [shape]'s aspect ratio: pinch to zoom, drag to
 * move. "Use" hands the framed part to [onCropped] as JPEG bytes; "Cancel" calls [onCancel].
 */
@Composable
fun ImageCropper(
    imageUri: Uri,
    shape: CropShape,
    onCancel: () -> Unit,
    onCropped: (ByteArray) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The bitmap starts null, which shows the loader, and decoding restarts when imageUri changes.
    // Any failure, thrown or returned, leaves it null, so the loader stays and Use stays disabled.
    val bitmap by produceState<Bitmap?>(null, imageUri) {
        value = withContext(Dispatchers.IO) { runCatching { decodeSampled(context, imageUri) }.getOrNull() }
    }
    // The measured crop box in pixels. It is zero until the first layout, and the Use button
    // checks for that.
    var frame by remember { mutableStateOf(IntSize.Zero) }
    // Keyed on imageUri, so each new image starts unzoomed and centred.
    var zoom by remember(imageUri) { mutableFloatStateOf(1f) }
    var offset by remember(imageUri) { mutableStateOf(Offset.Zero) }

    Column(
        modifier = modifier.fillMaxSize().background(Color.Black),
        verticalArrangement = Arrangement.Center,
    ) {
        // onSizeChanged comes after the 24 dp padding and the aspect ratio. frame is therefore the
        // inner box the image fills, which is the size crop maps from.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .aspectRatio(shape.aspectRatio)
                .clip(if (shape == CropShape.AVATAR) CircleShape else RectangleShape)
                .clipToBounds()
                .border(1.dp, Color.White.copy(alpha = 0.6f), if (shape == CropShape.AVATAR) CircleShape else RectangleShape)
                .onSizeChanged { frame = it },
            contentAlignment = Alignment.Center,
        ) {
            val image = bitmap
            if (image == null) {
                AppLoader(color = Color.White)
            } else {
                // Crop scaling at zoom 1 equals scaleFor's cover scale. The graphics layer scales
                // about the box centre by default, which is the geometry clampOffset and crop
                // assume.
                Image(
                    bitmap = remember(image) { image.asImageBitmap() },
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(image, frame) {
                            // The gesture detector restarts when the image or the frame changes,
                            // so clamping always uses the current sizes. Zoom stays between 1 and
                            // 5 times the cover scale. The offset is clamped against the new zoom,
                            // so zooming out pulls the image back until it covers the frame again.
                            detectTransformGestures { _, pan, gestureZoom, _ ->
                                zoom = (zoom * gestureZoom).coerceIn(1f, 5f)
                                offset = clampOffset(offset + pan, image, frame, zoom)
                            }
                        }
                        .graphicsLayer {
                            scaleX = zoom
                            scaleY = zoom
                            translationX = offset.x
                            translationY = offset.y
                        },
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            TextButton(onClick = onCancel) {
                // White at 85 percent whatever the theme, on the black backdrop.
                Text(text = "Cancel", color = Color.White.copy(alpha = 0.85f))
            }
            // Use needs both a decoded bitmap and a measured frame, because crop derives its
            // region from the frame size.
            TextButton(
                onClick = { bitmap?.let { onCropped(crop(it, frame, zoom, offset)) } },
                enabled = bitmap != null && frame != IntSize.Zero,
            ) {
                Text("Use", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** The scale that makes [image] cover [frame], times [zoom]. */
private fun scaleFor(image: Bitmap, frame: IntSize, zoom: Float): Float =
    max(frame.width / image.width.toFloat(), frame.height / image.height.toFloat()) * zoom

/** Keeps the image covering the whole frame: it can't be dragged past its own edges. */
private fun clampOffset(offset: Offset, image: Bitmap, frame: IntSize, zoom: Float): Offset {
    // The image may slide by half its overhang on each axis. For example, a 2000 by 1000 bitmap in
    // a 500 px square frame at zoom 1 gets scale max(0.25, 0.5) = 0.5 and is shown at 1000 by 500.
    // That gives maxX = 250 and maxY = 0, so it moves 250 px left or right but not up or down.
    val scale = scaleFor(image, frame, zoom)
    val maxX = (image.width * scale - frame.width) / 2f
    val maxY = (image.height * scale - frame.height) / 2f
    return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
}

/** The framed part of [image], at most [OUTPUT_MAX] px on its longer side, as JPEG bytes. */
private fun crop(image: Bitmap, frame: IntSize, zoom: Float, offset: Offset): ByteArray {
    // This reverses the display transform: the frame spans frame / scale bitmap pixels, centred at
    // the image centre minus offset / scale. In the 2000 by 1000 example with offset.x = 250,
    // width = 1000, height = 1000 and left = (-250 - 250) / 0.5 + 1000 = 0, so the left half of
    // the picture is cut out.
    val scale = scaleFor(image, frame, zoom)
    val width = (frame.width / scale).roundToInt().coerceIn(1, image.width)
    val height = (frame.height / scale).roundToInt().coerceIn(1, image.height)
    // The clamps keep rounding from pushing the region past the bitmap's right or bottom edge.
    val left = ((-frame.width / 2f - offset.x) / scale + image.width / 2f).roundToInt().coerceIn(0, image.width - width)
    val top = ((-frame.height / 2f - offset.y) / scale + image.height / 2f).roundToInt().coerceIn(0, image.height - height)
    var out = Bitmap.createBitmap(image, left, top, width, height)
    // The crop is only ever shrunk. A 1000 px square is kept as is, while a 2048 by 1024 crop
    // becomes 1080 by 540.
    val longest = max(width, height)
    if (longest > OUTPUT_MAX) {
        val factor = OUTPUT_MAX / longest.toFloat()
        out = Bitmap.createScaledBitmap(out, (width * factor).roundToInt(), (height * factor).roundToInt(), true)
    }
    // The crop is compressed at JPEG quality 90 into memory, and any transparency is lost in the
    // process.
    return ByteArrayOutputStream().use { stream ->
        out.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        stream.toByteArray()
    }
}

/** Decodes [uri] halved until its longer side is at most [DECODE_MAX] px, turned upright as its EXIF orientation says. */
private fun decodeSampled(context: Context, uri: Uri): Bitmap? {
    // The first pass reads only the dimensions, so no pixel memory is allocated.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // If the stream can't be opened, the bounds keep their unset values and the loop below leaves
    // sample at 1.
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    // The sample is always a power of two. With a 5000 px side it tries 1, then 2, since 5000 / 2
    // = 2500 is still over 2048, and stops at 4, since 5000 / 4 = 1250.
    while (max(bounds.outWidth, bounds.outHeight) / sample > DECODE_MAX) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    // Each read opens a fresh stream because the earlier one has already been read through. A
    // missing stream counts as no rotation.
    val degrees = context.contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
    val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    // A failed decode returns null, and an image that needs no turning skips the extra copy.
    if (bitmap == null || degrees == 0) return bitmap
    // Turning through the matrix makes a new bitmap. For 90 and 270 degrees its width and height
    // are swapped.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
}
