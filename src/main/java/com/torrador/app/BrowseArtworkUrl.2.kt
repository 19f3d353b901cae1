/*
 * Hands out BrowseViewModel's artworkUrl as a function bound to that instance.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

fun browseArtworkUrl(viewModel: BrowseViewModel): (String) -> String = viewModel::artworkUrl
