/*
 * A key function that ignores the section it is given and always returns null.
 */
package com.torrador.app.ui.search

object SectionNullKey : kotlin.jvm.functions.Function1<Any?, Nothing?> {
  override fun invoke(section: Any?): Nothing? = null
}
