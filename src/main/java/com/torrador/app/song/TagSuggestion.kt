/*
 * Serializable tag with its use count, which defaults to zero when the field is absent.
 */
package com.torrador.app.song

import kotlinx.serialization.Serializable

@Serializable
data class TagSuggestion(
    val tag: String,
    val uses: Long = 0,
)
