/*
 * Turns an index into a content type by reading the item from the captured list, which may hold
 * nulls, and passing it to the captured function.
 */
package com.torrador.app.ui.search

class SectionContentTypeAt(
  private val `$contentType`: kotlin.jvm.functions.Function1<Any?, Any?>,
  private val `$items`: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    val `item`: Any? = `$items`[it]
    return `$contentType`.invoke(`item`)
  }
}
