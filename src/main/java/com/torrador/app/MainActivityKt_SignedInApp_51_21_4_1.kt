/*
 * Forwards each ViolationArea it receives to selectArea on the report view model it wraps.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import com.torrador.app.report.ViolationArea

internal class MainActivityKt_SignedInApp_51_21_4_1(private val viewModel: ReportViewModel) : Function1<ViolationArea, Unit> {
  override fun invoke(p1: ViolationArea) {
    viewModel.selectArea(p1)
  }
}
