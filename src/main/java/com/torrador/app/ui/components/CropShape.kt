/*
 * Crop shapes, each carrying its width-to-height aspect ratio.
 */
package com.torrador.app.ui.components

enum class CropShape(val aspectRatio: Float) {
    AVATAR(1.0f),
    SQUARE(1.0f),
    BANNER(16f / 9f),
}
