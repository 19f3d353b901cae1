/*
 * Identical to browseArtworkUrl: a bound reference to the same artworkUrl method.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

fun browseArtworkUrl2(viewModel: BrowseViewModel): (String) -> String = viewModel::artworkUrl
