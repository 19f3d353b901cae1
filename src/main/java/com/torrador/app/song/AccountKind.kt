package com.torrador.app.song

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Tipo de cuenta de un perfil y si está verificado.
@Serializable
data class AccountKind(
    @SerialName("account_type") val accountType: String = "artist",
    @SerialName("is_verified") val isVerified: Boolean = false,
)
