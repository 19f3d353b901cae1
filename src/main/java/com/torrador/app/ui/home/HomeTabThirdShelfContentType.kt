/*
 * Applies contentType to the item at a given index of items.
 */
package com.torrador.app.ui.home

internal class HomeTabThirdShelfContentType<T>(
  private val contentType: (T) -> Any?,
  private val items: List<T>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
