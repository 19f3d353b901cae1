/*
 * Adapts BrowseViewModel.onQueryChange to a one-argument function: each invoke casts the bound
 * receiver and forwards the query string unchanged.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class BrowseViewModelOnQueryChange(receiver: Any?) : FunctionReferenceImpl(1, receiver,
    BrowseViewModel::class.java, "onQueryChange", "onQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
  override fun invoke(p0: String) {
    (receiver as BrowseViewModel).onQueryChange(p0)
  }
}
