/*
 * Exposes the upload view model's onTrackFeatureRemove as a (String, String) -> Unit, forwarding
 * the track id and feature id in that order.
 */
package com.torrador.app

import com.torrador.app.album.AlbumUploadViewModel

internal class AlbumUploadOnTrackFeatureRemove(
    private val viewModel: AlbumUploadViewModel,
) : (String, String) -> Unit {
    override fun invoke(trackId: String, featureId: String) {
        viewModel.onTrackFeatureRemove(trackId, featureId)
    }
}
