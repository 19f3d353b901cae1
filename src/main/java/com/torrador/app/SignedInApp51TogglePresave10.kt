/*
 * Bound action forwarding an id to BrowseViewModel.togglePresave, with internal visibility so
 * other files in the module can create it.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/** Toggle the pre-save of a release. */
internal class SignedInApp51TogglePresave10(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "togglePresave", "togglePresave(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The model's void result becomes Unit.
     */
    override fun invoke(id: String) {
        (receiver as BrowseViewModel).togglePresave(id)
    }
}
