/*
 * Binds one draft to the continue callback, so invoking it passes that draft along.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.UploadDraft

private class ContinueDraftAction(
    private val onContinueDraft: (UploadDraft) -> Unit,
    private val draft: UploadDraft
) : Function0<Unit> {
    override fun invoke() {
        onContinueDraft(draft)
    }
}
