/*
 * Turns an index into a key by reading the item at that position, which may be null, and passing
 * it to the captured key function.
 */
package com.torrador.app.ui.search

class SectionKeyAt(
  private val `$key`: kotlin.jvm.functions.Function1<Any?, Any>,
  private val `$items`: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    val `item`: Any? = `$items`[it]
    return `$key`.invoke(`item`)
  }
}
