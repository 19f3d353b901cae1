/*
 * Serializable collaborator record; avatarPath is read from and written to the avatar_path key,
 * and is null when that key is absent.
 */
package com.torrador.app.playlist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollaboratorProfile(
    val id: String,
    val username: String,
    @SerialName("avatar_path") val avatarPath: String? = null,
)
