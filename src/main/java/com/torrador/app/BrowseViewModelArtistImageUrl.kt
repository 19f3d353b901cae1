package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound callable reference to BrowseViewModel.artistImageUrl; the receiver is cast on each call.
private class BrowseViewModelArtistImageUrl(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    BrowseViewModel::class.java,
    "artistImageUrl",
    "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;",
    0
), Function1<String, Any?> {
  /**
   * Any receiver that is not a BrowseViewModel fails here with ClassCastException, not when the
   * reference is constructed.
   */
  public override fun invoke(p0: String): String? = (receiver as BrowseViewModel).artistImageUrl(p0)
}
