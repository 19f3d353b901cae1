/*
 * Adapts BrowseViewModel.artistImageUrl into a one-argument function from an id to a nullable
 * image URL.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver, owner class, name and JVM signature given here describe the reference to Kotlin
 * reflection.
 */
private class SignedInApp51ArtistImageUrl125(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0),
    Function1<String, Any?> {
    override fun invoke(id: String): String? = (receiver as BrowseViewModel).artistImageUrl(id)
}
