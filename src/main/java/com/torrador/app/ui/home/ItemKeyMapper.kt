/*
 * Turns a per-item key function into a per-index one; an out-of-range index throws.
 */
package com.torrador.app.ui.home

private class ItemKeyMapper(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
