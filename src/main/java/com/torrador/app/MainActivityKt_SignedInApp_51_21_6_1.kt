/*
 * Passes the String argument unchanged to the report view model's onNameChange.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel

internal class MainActivityKt_SignedInApp_51_21_6_1(private val viewModel: ReportViewModel) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    viewModel.onNameChange(p1)
  }
}
