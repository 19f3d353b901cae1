/*
 * Maps a lazy-list index to the key computed for that item.
 */
package com.torrador.app.ui.artist

class AboutSectionItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
