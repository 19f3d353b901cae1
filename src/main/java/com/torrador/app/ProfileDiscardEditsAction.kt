/*
 * Wraps a ProfileViewModel as a no-argument action that calls discardEdits.
 */
package com.torrador.app

import com.torrador.app.profile.ProfileViewModel

private class ProfileDiscardEditsAction(
    private val viewModel: ProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.discardEdits()
    }
}
