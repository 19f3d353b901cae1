/*
 * A third identical bound reference to the view model's artworkUrl method.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

fun artistPageArtworkUrl3(viewModel: ArtistPageViewModel): (String) -> String = viewModel::artworkUrl
