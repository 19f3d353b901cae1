/*
 * Holds feed screen state and filters items by tab; RELEASES and COLLABS split ALL exactly by
 * isCollab.
 */
package com.torrador.app.feed

/**
 * Immutable state for the feed screen.
 */
data class FeedUiState(
    val items: List<FeedItem> = emptyList(),
    val newCount: Int = 0,
    val selectedTab: FeedTab = FeedTab.ALL,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    /** The items narrowed by [selectedTab]. */
    fun visible(): List<FeedItem> =
        when (selectedTab) {
            FeedTab.ALL -> items
            FeedTab.RELEASES -> items.filterNot { it.isCollab }
            FeedTab.COLLABS -> items.filter { it.isCollab }
        }

    /**
     * Checks all items, not visible(), and stays false while loading, so a pending first load
     * never reads as empty.
     */
    val isEmpty: Boolean get() = !isLoading && items.isEmpty()
}
