/*
 * Returns openAlbum bound to the navigation view model, taking a String.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

fun navigationOpenAlbum(viewModel: NavigationViewModel): (String) -> Unit = viewModel::openAlbum
