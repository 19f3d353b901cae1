package com.torrador.app.song

import kotlinx.serialization.Serializable

/**
 * Serializable via kotlinx; internal, so the song repositories can decode it.
 */
@Serializable
internal data class IdRow(val id: String)
