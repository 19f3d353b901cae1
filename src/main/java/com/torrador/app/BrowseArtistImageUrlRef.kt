package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to BrowseViewModel.artistImageUrl(key). Owner is BrowseViewModel, not
// LibraryViewModel, though method name and descriptor are identical.
internal class BrowseArtistImageUrlRef(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "artistImageUrl", "artistImageUrl(Ljava/lang/String;)Ljava/lang/String;", 0), Function1<String, Any?> {
    /**
     * The key passes through unchanged, and any mapping to a URL happens inside artistImageUrl.
     */
    override fun invoke(p0: String): String {
        return (receiver as BrowseViewModel).artistImageUrl(p0)
    }
}
