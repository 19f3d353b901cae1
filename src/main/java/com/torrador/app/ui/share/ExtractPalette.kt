/*
 * Gets a color palette for an optional cover from StoryRenderer.
 */
package com.torrador.app.ui.share

import android.graphics.Bitmap
import com.torrador.app.share.StoryRenderer

suspend fun extractPalette(cover: Bitmap?): IntArray =
    StoryRenderer.palette(cover)
