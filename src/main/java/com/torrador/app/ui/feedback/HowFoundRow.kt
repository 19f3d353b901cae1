package com.torrador.app.ui.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One "how the user found the app" answer. */
@Serializable
data class HowFoundRow(
    @SerialName("user_id") val userId: String,
    val source: String,
    val detail: String? = null,
)
