/*
 * Holds a manage music view model and returns its artworkUrl for each path given, including any
 * null result.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel

private class ManageMusicArtworkUrlRef3(private val viewModel: ManageMusicViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
