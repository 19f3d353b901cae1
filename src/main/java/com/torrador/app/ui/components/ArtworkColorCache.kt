/*
 * Remembers one Color per artwork URL in a process-wide map; a later put for the same URL replaces
 * the earlier color, and get returns null for an unseen URL.
 */
package com.torrador.app.ui.components

import androidx.compose.ui.graphics.Color

internal object ArtworkColorCache {
    private val cache = mutableMapOf<String, Color>()
    fun get(url: String): Color? = cache[url]
    fun put(url: String, color: Color) { cache[url] = color }
}
