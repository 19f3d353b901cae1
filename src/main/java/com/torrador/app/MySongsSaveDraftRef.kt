/*
 * Zero-argument reference that calls saveDraft on the bound MySongsViewModel each time the lambda
 * is invoked.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsSaveDraftRef(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, MySongsViewModel::class.java, "saveDraft", "saveDraft()V", 0),
    () -> Any? {
    override fun invoke() = (receiver as MySongsViewModel).saveDraft()
}
