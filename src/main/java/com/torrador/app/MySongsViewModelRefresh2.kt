/*
 * Binds MySongsViewModel.refresh as a Function0; each invocation casts the stored receiver to
 * MySongsViewModel and triggers refresh.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class MySongsViewModelRefresh2(receiver: Any?) : FunctionReferenceImpl(0, receiver,
    MySongsViewModel::class.java, "refresh", "refresh()V", 0), Function0<Any?> {
  override fun invoke() {
    (receiver as MySongsViewModel).refresh()
  }
}
