package com.torrador.app.song

import kotlinx.serialization.Serializable

/**
 * Serializable via kotlinx; being private, only this file can use it.
 */
@Serializable
private data class IdRow(val id: String)
