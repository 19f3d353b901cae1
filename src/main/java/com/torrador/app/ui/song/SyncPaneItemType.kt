/*
 * Maps each index to a content type, giving null for every valid index.
 */
package com.torrador.app.ui.song

class SyncPaneItemType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
