/*
 * Same bound openAlbum reference as navigationOpenAlbum, under a second name.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel

fun navigationOpenAlbum2(viewModel: NavigationViewModel): (String) -> Unit = viewModel::openAlbum
