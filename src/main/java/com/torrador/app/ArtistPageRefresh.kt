/*
 * Returns a no-argument function that calls refresh on this view model.
 */
package com.torrador.app

import com.torrador.app.artist.ArtistPageViewModel

fun artistPageRefresh(viewModel: ArtistPageViewModel): () -> Unit = viewModel::refresh
