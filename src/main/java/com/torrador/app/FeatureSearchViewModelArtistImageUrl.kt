/*
 * Wraps FeatureSearchViewModel.artistImageUrl as a one-argument function; invoke casts the bound
 * receiver and returns its URL string, typed here as non-null.
 */
package com.torrador.app

import com.torrador.app.song.FeatureSearchViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class FeatureSearchViewModelArtistImageUrl(receiver: Any?) : FunctionReferenceImpl(1,
    receiver, FeatureSearchViewModel::class.java, "artistImageUrl",
    "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
  override fun invoke(p0: String): String = (receiver as FeatureSearchViewModel).artistImageUrl(p0)
}
