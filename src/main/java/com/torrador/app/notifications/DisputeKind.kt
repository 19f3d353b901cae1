package com.torrador.app.notifications

/** The choices a user can give when submitting a dispute. */
enum class DisputeKind(val key: String, val label: String) {
    /**
     * `label` is display text; `key` is the value that identifies the choice.
     */
    OWN_WORK("own_work", "It's my own work"),
    LICENSED("licensed", "I have a licence or permission"),
    OTHER("other", "Something else"),
}
