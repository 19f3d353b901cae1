/*
 * Holds one background option as a serializable data class, mapping snake_case JSON keys to
 * camelCase properties and using defaults for any absent optional field; isAnimated is derived
 * from kind.
 */
package com.torrador.app.backgrounds

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One background option.
 */
@Serializable
data class AppBackground(
    val id: String,
    val name: String,
    @SerialName("image_path") val imagePath: String,
    val kind: String = STATIC,
    val tone: String = TONE_DARK,
    @SerialName("is_premium") val isPremium: Boolean = false,
    @SerialName("is_featured") val isFeatured: Boolean = false,
    val position: Int = 0,
) {
    /** True for an animated background. */
    val isAnimated: Boolean get() = kind == ANIMATED

    /**
     * kind and tone are plain strings, so any other value still deserializes, and isAnimated is
     * then false.
     */
    companion object {
        const val STATIC = "static"
        const val ANIMATED = "animated"
        const val TONE_DARK = "dark"
        const val TONE_LIGHT = "light"
    }
}
