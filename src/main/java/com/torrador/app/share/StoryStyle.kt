package com.torrador.app.share

/**
 * Styles for the 9:16 share story cards; [label] is the display name of each style.
 */
enum class StoryStyle(val label: String) {
    /**
     * Entries keep declaration order, and reordering changes their ordinals.
     */
    SIGNAL("Signal"),
    POSTER("Poster"),
    LYRICS("Lyrics"),
    SOON("Coming soon"),
}
