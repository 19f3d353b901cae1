/*
 * Copies a message body to the clipboard as plain text labelled "Message", suspending until the
 * clipboard entry has been set.
 */
package com.torrador.app.ui.messages

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

import com.torrador.app.messaging.Message

suspend fun copyMessageToClipboard(
    clipboard: Clipboard,
    message: Message
) {
    val clipData = ClipData.newPlainText("Message", message.body)
    val clipEntry = ClipEntry(clipData)
    return clipboard.setClipEntry(clipEntry)
}
