/*
 * No-argument callback that calls submit on the captured report view model.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel

internal class MainActivityKt_SignedInApp_51_21_8_1(private val viewModel: ReportViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.submit()
  }
}
