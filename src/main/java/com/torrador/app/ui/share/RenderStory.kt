/*
 * Renders a story bitmap, choosing one background color from the palette by index.
 */
package com.torrador.app.ui.share

import android.content.Context
import android.graphics.Bitmap
import com.torrador.app.share.StoryRenderer
import com.torrador.app.share.StoryStyle
import com.torrador.app.share.StorySubject

/**
 * shade must be a valid index into palette, otherwise the array lookup throws.
 */
suspend fun renderStory(
    context: Context,
    subject: StorySubject,
    picked: List<String>,
    style: StoryStyle,
    cover: Bitmap?,
    palette: IntArray,
    shade: Int,
): Bitmap =
    StoryRenderer.render(context, subject, style, cover, palette[shade], picked)
