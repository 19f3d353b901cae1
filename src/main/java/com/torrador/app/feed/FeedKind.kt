package com.torrador.app.feed

/** What kind of release an item represents; drives the badge label. */
enum class FeedKind(val badge: String, val label: String) {
    /**
     * Each kind carries an upper-case badge and a title-case label.
     */
    SINGLE("NEW SINGLE", "New Single"),
    ALBUM("NEW ALBUM", "New Album"),
    EP("NEW EP", "New EP"),
    COLLAB("NEW COLLAB", "New Collab"),
}
