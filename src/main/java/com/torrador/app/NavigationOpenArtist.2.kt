/*
 * Returns openArtist bound to the given navigation view model instance.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

fun navigationOpenArtist(viewModel: NavigationViewModel): (String) -> Unit = viewModel::openArtist
