/*
 * Wraps the manage music view model's artworkUrl as a (String) -> String? value, passing each path
 * straight through.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel

private class ManageMusicArtworkUrlRef2(private val viewModel: ManageMusicViewModel) : (String) -> String? {
    override fun invoke(path: String) = viewModel.artworkUrl(path)
}
