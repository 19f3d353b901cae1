/*
 * Binds toggleLike to the view model; the returned function takes a String.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

fun artistPageToggleLike(viewModel: ArtistPageViewModel): (String) -> Unit = viewModel::toggleLike
