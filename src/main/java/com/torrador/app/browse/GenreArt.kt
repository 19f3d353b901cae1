package com.torrador.app.browse

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Artwork for a genre.
 */
@Serializable
data class GenreArt(
    val genre: String,
    @SerialName("image_path") val imagePath: String,
    /** Where the genre label is placed on the image; "bottom" unless given. */
    @SerialName("label_align") val labelAlign: String = "bottom",
) {
    /**
     * Only an exact, case-sensitive "top" gives true. Any other value counts as not top.
     */
    val labelAtTop: Boolean get() = labelAlign == "top"
}
