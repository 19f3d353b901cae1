/*
 * Int callback that passes a day count unchanged to setInsightDays, with no range check done here.
 */
package com.torrador.app

import com.torrador.app.upload.ManageMusicViewModel

private class ManageMusicSetInsightDaysRef(private val viewModel: ManageMusicViewModel) : (Int) -> Unit {
    override fun invoke(days: Int) {
        viewModel.setInsightDays(days)
    }
}
