/*
 * Looks up the item at an index and returns its key.
 */
package com.torrador.app.ui.home

internal class HomeTabThirdShelfKey<T>(private val key: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
