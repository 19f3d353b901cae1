/*
 * Wraps MySongsViewModel.refresh as a no-argument callback; invoking it casts the bound receiver
 * and calls refresh.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class MySongsViewModelRefresh(receiver: Any?) : FunctionReferenceImpl(0, receiver,
    MySongsViewModel::class.java, "refresh", "refresh()V", 0), Function0<Any?> {
  override fun invoke() {
    (receiver as MySongsViewModel).refresh()
  }
}
