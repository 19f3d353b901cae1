/*
 * Callback that takes an UploadDraft and passes it unchanged to the manage music view model's
 * deleteDraft, returning nothing.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel
import com.torrador.app.upload.UploadDraft

private class ManageMusicDeleteDraftRef(private val viewModel: ManageMusicViewModel) : (UploadDraft) -> Unit {
    override fun invoke(draft: UploadDraft) {
        viewModel.deleteDraft(draft)
    }
}
