package com.torrador.app.ui.song

/** Sort orders for the catalogue. */
enum class CatalogueSort(val label: String) {
    /**
     * The label is the display text; declaration order fixes each ordinal, RECENT first.
     */
    RECENT("Recently added"),
    TITLE("Title"),
    PLAYS("Most played"),
}
