/*
 * A key function that ignores the entry it is given and always returns null.
 */
package com.torrador.app.ui.search

object RecentSearchNullKey : kotlin.jvm.functions.Function1<Any?, Nothing?> {
  override fun invoke(entry: Any?): Nothing? = null
}
