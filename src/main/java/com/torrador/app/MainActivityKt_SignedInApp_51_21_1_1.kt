/*
 * Passes the chosen ReportReason to the report view model's selectReason each time it is invoked.
 */
package com.torrador.app

import com.torrador.app.report.ReportReason
import com.torrador.app.report.ReportViewModel

internal class MainActivityKt_SignedInApp_51_21_1_1(private val viewModel: ReportViewModel) : Function1<ReportReason, Unit> {
  override fun invoke(p1: ReportReason) {
    viewModel.selectReason(p1)
  }
}
