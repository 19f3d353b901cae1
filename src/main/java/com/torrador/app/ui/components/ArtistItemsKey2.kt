/*
 * Maps a lazy-list index to the key that key returns for its item.
 */
package com.torrador.app.ui.components

private class ArtistItemsKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
