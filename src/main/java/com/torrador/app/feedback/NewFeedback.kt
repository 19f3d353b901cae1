/*
 * Serializable payload of user id, rating, nullable message and app version; two fields use
 * SerialName keys.
 */
package com.torrador.app.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class NewFeedback(
    @SerialName("user_id") val userId: String,
    val rating: Int,
    val message: String?,
    @SerialName("app_version") val appVersion: String,
)
