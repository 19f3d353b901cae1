package com.torrador.app.changelog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A single changelog entry. `kind` is resolved to a ChangeKind through changeKind.
@Serializable
data class ReleaseEntry(
    val id: String,
    val kind: String,
    val title: String,
    val body: String? = null,
    @SerialName("image_path") val imagePath: String? = null,
    val position: Int = 0,
) {
    /**
     * Has no backing field, so it is recomputed on each read and never serialized.
     */
    val changeKind: ChangeKind get() = ChangeKind.from(kind)
}
