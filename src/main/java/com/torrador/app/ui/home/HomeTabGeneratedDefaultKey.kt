/*
 * Key function that returns null for every item, whatever it is.
 */
package com.torrador.app.ui.home

internal object HomeTabGeneratedDefaultKey : (Any) -> Any? {
  override fun invoke(item: Any): Any? = null
}
