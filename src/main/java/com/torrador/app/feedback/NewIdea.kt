package com.torrador.app.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Feedback payload submitted from the client. */
@Serializable
internal data class NewIdea(
    @SerialName("user_id") val userId: String,
    val kind: String,
    val message: String,
    @SerialName("app_version") val appVersion: String,
)
