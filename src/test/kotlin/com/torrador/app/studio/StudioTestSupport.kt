package com.torrador.app.studio

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torrador.app.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/**
 * The host's part for the system file pickers: a documents provider holding the files a test made, and the
 * picker's answer handed back to the activity that asked, as Android does.
 */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = files[uri.lastPathSegment]?.second

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val name = uri.lastPathSegment!!
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(name, files[name]!!.first.size))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        private const val AUTHORITY = "com.torrador.test.documents"
        private val files = HashMap<String, Pair<ByteArray, String>>()

        /**
         * A picked document named [name] holding [bytes] of type [mime]. Its content is read through the
         * resolver's registered stream (file descriptors can't be opened under Robolectric on this JDK).
         */
        fun make(name: String, mime: String, bytes: ByteArray): Uri {
            Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
            files[name] = bytes to mime
            val uri = Uri.parse("content://$AUTHORITY/document/$name")
            shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
            return uri
        }
    }
}

/** A small square PNG, as a photo picked for a cover. */
fun coverImage(): Uri {
    val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
    val out = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return PickedFiles.make("cover.png", "image/png", out.toByteArray())
}

/** Answers the picker the app opened last with [uris] (one as the data, several as clip data). */
fun AndroidComposeTestRule<*, MainActivity>.answerPicker(vararg uris: Uri) {
    waitUntil(10_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val request = shadowOf(activity).nextStartedActivityForResult
    val data = Intent().apply {
        data = uris.first()
        if (uris.size > 1) clipData = ClipData.newRawUri("picked", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }
    runOnUiThread { shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data) }
    waitForIdle()
}

/** Answers the photo picker with [coverImage] and takes the square crop once the image has loaded. */
fun AndroidComposeTestRule<*, MainActivity>.cropCover() {
    answerPicker(coverImage())
    val loading = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
    waitUntil(15_000) { onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
    onNodeWithText("Use").performClick()
}

/** Waits for [condition] while the main looper's clock moves on, so delayed work of the app runs too. */
fun AndroidComposeTestRule<*, MainActivity>.waitMoving(timeoutMs: Long = 15_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { com.torrador.app.playback.advance(100); condition() }
