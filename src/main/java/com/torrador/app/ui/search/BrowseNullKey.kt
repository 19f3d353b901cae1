/*
 * A key function that ignores its argument and always returns null.
 */
package com.torrador.app.ui.search

object BrowseNullKey : kotlin.jvm.functions.Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? = null
}
