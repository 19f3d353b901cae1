/*
 * No-argument callback that calls CreditsViewModel.close each time it is invoked.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel

internal class CreditsClose(private val viewModel: CreditsViewModel) : Function0<Unit> {
    override fun invoke() = viewModel.close()
}
