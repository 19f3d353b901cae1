/*
 * A key function that ignores the playlist it is given and always returns null.
 */
package com.torrador.app.ui.search

object PlaylistNullKey : kotlin.jvm.functions.Function1<Any?, Nothing?> {
  override fun invoke(playlist: Any?): Nothing? = null
}
