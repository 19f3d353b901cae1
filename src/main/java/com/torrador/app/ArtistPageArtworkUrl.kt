/*
 * Wraps the view model's artworkUrl as a bound String-to-String function for callers.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

fun artistPageArtworkUrl(viewModel: ArtistPageViewModel): (String) -> String = viewModel::artworkUrl
