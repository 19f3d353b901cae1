/*
 * Serializable recent-search record; omitted fields default to a plain QUERY entry with null
 * extras.
 */
package com.torrador.app.browse

import kotlinx.serialization.Serializable

@Serializable
data class RecentSearchEntry(
    val query: String,
    val kind: RecentSearchKind = RecentSearchKind.QUERY,
    val imagePath: String? = null,
    val subtitle: String? = null,
    val targetId: String? = null,
)
