/*
 * Adapts an item-based key lambda to an index lookup over the given list.
 */
package com.torrador.app.ui.home

class ItemsKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
