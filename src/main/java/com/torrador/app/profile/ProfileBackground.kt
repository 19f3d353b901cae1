package com.torrador.app.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A profile background entry. `kind` and `tone` fall back to their defaults
 * when missing from the serialized form.
 */
@Serializable
data class ProfileBackground(
    val id: String,
    @SerialName("image_path") val imagePath: String,
    val kind: String = "static",
    val tone: String = "dark",
)
