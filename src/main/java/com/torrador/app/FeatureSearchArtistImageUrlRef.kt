/*
 * Turns artistImageUrl into a String lambda on a FeatureSearchViewModel. Invoke takes an mbid and
 * returns the non-null URL string the view model gives back.
 */
package com.torrador.app

import com.torrador.app.song.FeatureSearchViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FeatureSearchArtistImageUrlRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, FeatureSearchViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    (String) -> Any? {
    override fun invoke(mbid: String): String = (receiver as FeatureSearchViewModel).artistImageUrl(mbid)
}
