package com.torrador.app.ui.song

// Maps a list index to the key of the item at that index.
internal class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    /**
     * The index must fall within items; the key comes from the item, not its position.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
