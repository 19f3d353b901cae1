/*
 * Wraps a BrowseViewModel as a one-argument function value: invoke casts the stored receiver back
 * and forwards the string to toggleLike.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseToggleLikeOne(
    receiver: com.torrador.app.browse.BrowseViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.browse.BrowseViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.browse.BrowseViewModel).toggleLike(p1)
}
