package com.torrador.app.update

/** What the update check found: nothing to do, or a newer build to offer. */
sealed interface UpdateState {
    data object None : UpdateState

    /**
     * A newer build at [apkUrl]. [required] when the running build is below the manifest's
     * compatibility floor: the prompt then can't be dismissed.
     */
    data class Available(
        val versionCode: Int,
        val versionName: String,
        val apkUrl: String,
        val required: Boolean,
        val summary: String?,
    ) : UpdateState
}
