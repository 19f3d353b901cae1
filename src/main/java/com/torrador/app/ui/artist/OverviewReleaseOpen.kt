/*
 * Binds one release so that invoking it hands that ReleaseCard to onOpenRelease.
 */
package com.torrador.app.ui.artist

import com.torrador.app.artist.ReleaseCard

internal class OverviewReleaseOpen(
    private val onOpenRelease: (ReleaseCard) -> Unit,
    private val release: ReleaseCard,
) : () -> Unit {
    override fun invoke() { onOpenRelease(release) }
}
