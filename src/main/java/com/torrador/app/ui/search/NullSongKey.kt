package com.torrador.app.ui.search

/**
 * Ignores whatever song it is given and always returns null as the key.
 */
private object NullSongKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
