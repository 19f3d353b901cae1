/*
 * No-argument callback that calls close on the captured report view model.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel

internal class MainActivityKt_SignedInApp_51_21_9_1(private val viewModel: ReportViewModel) : Function0<Unit> {
  override fun invoke() {
    viewModel.close()
  }
}
