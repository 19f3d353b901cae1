/*
 * A content-type function that ignores its item and always returns null.
 */
package com.torrador.app.ui.search

object BrowseNullContentType : kotlin.jvm.functions.Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? = null
}
