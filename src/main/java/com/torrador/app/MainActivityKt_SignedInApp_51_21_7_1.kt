/*
 * Forwards the Boolean argument to setGoodFaith on the captured report view model.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel

internal class MainActivityKt_SignedInApp_51_21_7_1(private val viewModel: ReportViewModel) : Function1<Boolean, Unit> {
  override fun invoke(p1: Boolean) {
    viewModel.setGoodFaith(p1)
  }
}
