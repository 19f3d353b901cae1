/*
 * Holds one app release decoded by kotlinx.serialization and picks out its entries of one kind in
 * position order.
 */
package com.torrador.app.changelog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing entries field decodes to an empty list, so of then returns an empty list.
 */
@Serializable
data class AppRelease(
    val id: String,
    val version: String,
    @SerialName("released_on") val releasedOn: String,
    val summary: String? = null,
    @SerialName("app_release_entries") val entries: List<ReleaseEntry> = emptyList(),
) {
    /** This release's entries of [kind], ordered by position. */
    fun of(kind: ChangeKind): List<ReleaseEntry> =
        entries.filter { it.changeKind == kind }.sortedBy { it.position }
}
