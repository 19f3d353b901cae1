/*
 * Wraps a ProfileViewModel as a callback that forwards the checked flag to onAiDeclarationChange.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileAiDeclarationChange(
    private val viewModel: ProfileViewModel,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.onAiDeclarationChange(checked)
    }
}
