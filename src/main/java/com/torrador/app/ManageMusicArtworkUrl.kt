/*
 * Exposes the manage music view model's artworkUrl as a (String) -> String, passing the key and
 * result through unchanged.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel

internal class ManageMusicArtworkUrl(private val viewModel: ManageMusicViewModel) : (String) -> String {
    override fun invoke(artworkKey: String): String = viewModel.artworkUrl(artworkKey)
}
