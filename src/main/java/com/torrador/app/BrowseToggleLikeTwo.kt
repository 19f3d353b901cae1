/*
 * Same binding as the other browse wrapper: toggleLike is named with a void JVM signature, and
 * each call passes its string straight through.
 */
package com.torrador.app

import kotlin.jvm.internal.FunctionReferenceImpl

internal class BrowseToggleLikeTwo(
    receiver: com.torrador.app.browse.BrowseViewModel,
) : FunctionReferenceImpl(1, receiver, com.torrador.app.browse.BrowseViewModel::class.java, "toggleLike", "toggleLike(Ljava/lang/String;)V", 0), (String) -> Any? {
    override fun invoke(p1: String) = (receiver as com.torrador.app.browse.BrowseViewModel).toggleLike(p1)
}
