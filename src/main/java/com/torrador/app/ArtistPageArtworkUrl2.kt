/*
 * Same bound artworkUrl reference as artistPageArtworkUrl, exposed under another name.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

fun artistPageArtworkUrl2(viewModel: ArtistPageViewModel): (String) -> String = viewModel::artworkUrl
