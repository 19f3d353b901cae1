/*
 * Binds onFeatureRemove so UI code can pass a feature's mbid string as a lambda argument. Invoke
 * forwards that string to the bound view model.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MySongsFeatureRemoveRef(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MySongsViewModel::class.java, "onFeatureRemove", "onFeatureRemove(Ljava/lang/String;)V", 0),
    (String) -> Any? {
    override fun invoke(featureMbid: String) = (receiver as MySongsViewModel).onFeatureRemove(featureMbid)
}
