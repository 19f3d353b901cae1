package com.torrador.app.ui.upload

/**
 * Equality and hashing compare all four fields, both labels included.
 */
internal data class Bar(
    val plays: Long,
    val shortLabel: String,
    val longLabel: String,
    val isWeek: Boolean,
)
