/*
 * One-argument callback that hands its string to CreditsViewModel.toggleFollow and returns
 * nothing.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel

internal class CreditsToggleFollow(private val viewModel: CreditsViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) = viewModel.toggleFollow(p1)
}
