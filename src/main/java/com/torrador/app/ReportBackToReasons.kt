/*
 * Presents ReportViewModel.backToReasons as a no-argument Function0 that forwards every invoke to
 * the view model supplied at construction.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportBackToReasons(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, ReportViewModel::class.java, "backToReasons", "backToReasons()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ReportViewModel).backToReasons()
    }
}
