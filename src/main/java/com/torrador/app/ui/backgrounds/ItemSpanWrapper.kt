package com.torrador.app.ui.backgrounds

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Resolves the grid span of the item at a grid index.
 */
class ItemSpanWrapper(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Hands the grid's span scope through to span, so span can read the grid's line values; i must
     * index items.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        i: Int,
    ): GridItemSpan = span(scope, items[i])
}
