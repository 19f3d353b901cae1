package com.torrador.app.ui.help

/** Content type for list items that declare none. */
internal object NoContentType : Function1<Any?, Nothing?> {
  /**
   * Every item gets a null content type, whatever the item is.
   */
  override operator fun invoke(it: Any?) = null
}
