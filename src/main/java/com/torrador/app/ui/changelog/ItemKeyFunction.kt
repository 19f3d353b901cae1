package com.torrador.app.ui.changelog

/** Adapts a value-keyed lookup to the `LazyColumn` index-based key slot. */
class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; key must return a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
