/*
 * Binds one release to the open callback, so invoking it passes that release along.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.ManagedRelease

private class OpenReleaseAction(
    private val onOpenRelease: (ManagedRelease) -> Unit,
    private val release: ManagedRelease
) : Function0<Unit> {
    override fun invoke() {
        onOpenRelease(release)
    }
}
