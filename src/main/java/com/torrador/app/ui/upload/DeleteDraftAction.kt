/*
 * Binds one draft to the delete callback, so invoking it passes that draft along.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.UploadDraft

private class DeleteDraftAction(
    private val onDeleteDraft: (UploadDraft) -> Unit,
    private val draft: UploadDraft
) : Function0<Unit> {
    override fun invoke() {
        onDeleteDraft(draft)
    }
}
