/*
 * Runs an update check against the manifest URL from the build config and publishes the result to
 * Compose state.
 */
package com.torrador.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torrador.app.update.UpdateChecker
import com.torrador.app.update.UpdateState

@Suppress("FunctionName")
suspend fun SignedInAppUpdateCheck(appContext: Context, updateState: MutableState<UpdateState>) {
    val state = UpdateChecker(manifestUrl = BuildConfig.UPDATE_MANIFEST_URL).check(appContext)
    // Any result other than Available leaves the state as it was, so an earlier Available is never
    // cleared.
    if (state is UpdateState.Available) updateState.value = state
}
