/*
 * Binds open to the credits view model, taking a SongWithArtist argument.
 */
package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist

fun creditsOpen(viewModel: CreditsViewModel): (SongWithArtist) -> Unit = viewModel::open
