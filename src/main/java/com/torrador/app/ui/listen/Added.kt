package com.torrador.app.ui.listen

/** The outcome of an add: links to offer with a note, or a problem message. */
sealed interface Added {
    /** Links to offer, keyed by name, with a note to show alongside them. */
    data class Links(val links: Map<String, String>, val note: String) : Added
    /**
     * Holds a message to show instead of any links.
     */
    data class Problem(val message: String) : Added
}
