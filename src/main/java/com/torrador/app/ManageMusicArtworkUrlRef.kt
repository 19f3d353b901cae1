/*
 * Function from path to nullable URL that forwards each call to the manage music view model's
 * artworkUrl.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel

private class ManageMusicArtworkUrlRef(private val viewModel: ManageMusicViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
