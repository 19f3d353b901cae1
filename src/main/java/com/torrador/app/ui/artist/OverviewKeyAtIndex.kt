/*
 * Adapts a per-card key function into an index lookup over a fixed list.
 */
package com.torrador.app.ui.artist

import com.torrador.app.artist.ReleaseCard

private class OverviewKeyAtIndex(
    private val key: (ReleaseCard) -> Any,
    private val items: List<ReleaseCard>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
