package com.torrador.app.ui.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row that carries only a `user_id`. */
@Serializable
internal data class IdRow(@SerialName("user_id") val userId: String)
