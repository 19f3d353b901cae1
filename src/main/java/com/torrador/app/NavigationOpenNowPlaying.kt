/*
 * Wraps openNowPlaying as a no-argument function bound to this view model.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

fun navigationOpenNowPlaying(viewModel: NavigationViewModel): () -> Unit =
    viewModel::openNowPlaying
