/*
 * Shares a rendered story image, clears the sharing flag, then tells the user the outcome with a
 * toast.
 */
package com.torrador.app.ui.share

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.torrador.app.share.StoryRenderer
import com.torrador.app.share.StorySubject

suspend fun shareStory(
    context: Context,
    bmp: Bitmap,
    subject: StorySubject,
    sharing: MutableState<Boolean>,
) {
    val ok = StoryRenderer.share(context, bmp, subject)
    // The flag resets whether sharing succeeded or not.
    sharing.value = false
    // A successful share with no link shows no message.
    if (ok && subject.link != null) {
        Toast
            .makeText(
                context,
                "Link copied. Add it with the Link sticker.",
                Toast.LENGTH_LONG,
            ).show()
    } else if (!ok) {
        Toast
            .makeText(
                context,
                "Couldn't share the picture. Try again.",
                Toast.LENGTH_SHORT,
            ).show()
    }
}
