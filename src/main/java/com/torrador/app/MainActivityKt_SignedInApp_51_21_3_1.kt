/*
 * No-argument callback that calls backToReasons on the captured report view model.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel

internal class MainActivityKt_SignedInApp_51_21_3_1(private val viewModel: ReportViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.backToReasons()
  }
}
