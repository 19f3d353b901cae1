package com.torrador.app.feed

/**
 * The three filters of the feed. ALL covers everything; RELEASES narrows to
 * non-collab kinds (single/album/EP); COLLABS keeps only collab kinds.
 */
enum class FeedTab(val label: String) {
    /**
     * FeedUiState.visible() does the filtering for each tab.
     */
    ALL("All"),
    RELEASES("Releases"),
    COLLABS("Collabs"),
}
