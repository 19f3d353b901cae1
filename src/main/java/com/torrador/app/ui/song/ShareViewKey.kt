/*
 * Turns an item-based key function into an index-based one over items.
 */
package com.torrador.app.ui.song

private class ShareViewKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
