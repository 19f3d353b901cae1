/*
 * Binds artistImageUrl to the given view model, returning a String-to-String function.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

fun artistPageImageUrl(viewModel: ArtistPageViewModel): (String) -> String = viewModel::artistImageUrl
