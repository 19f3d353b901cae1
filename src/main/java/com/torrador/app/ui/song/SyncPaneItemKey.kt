/*
 * Adapts a two-argument key function to lookup by index over items.
 */
package com.torrador.app.ui.song

class SyncPaneItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
