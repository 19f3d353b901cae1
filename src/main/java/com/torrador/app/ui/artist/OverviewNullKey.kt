/*
 * A key function that ignores its argument and always returns null.
 */
package com.torrador.app.ui.artist

private object OverviewNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
