/*
 * Resolves an index to its item's key via the given per-item function.
 */
package com.torrador.app.ui.home

class HomeTabNewReleaseKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
