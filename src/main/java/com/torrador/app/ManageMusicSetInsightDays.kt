/*
 * Exposes the manage music view model's setInsightDays as an (Int) -> Unit, forwarding the day
 * count without checking its range.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel

internal class ManageMusicSetInsightDays(private val viewModel: ManageMusicViewModel) : (Int) -> Unit {
    override fun invoke(days: Int) {
        viewModel.setInsightDays(days)
    }
}
