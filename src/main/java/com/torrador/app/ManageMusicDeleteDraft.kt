/*
 * Exposes the manage music view model's deleteDraft as an (UploadDraft) -> Unit, forwarding the
 * draft object without checking it.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel
import com.torrador.app.upload.UploadDraft

internal class ManageMusicDeleteDraft(private val viewModel: ManageMusicViewModel) : (UploadDraft) -> Unit {
    override fun invoke(draft: UploadDraft) {
        viewModel.deleteDraft(draft)
    }
}
