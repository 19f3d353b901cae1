/*
 * Turns a list index into the key of the topic at that index.
 */
package com.torrador.app.ui.help

internal class ItemKeyLookup(
  val key: Function1<Any?, Any>,
  val items: List<HelpTopic>,
) : Function1<Int, Any> {
  /**
   * The index must be within items.
   */
  override operator fun invoke(index: Int) = key(items[index])
}
