/*
 * Exposes ReportViewModel.selectReason as a Function1 over ReportReason.
 */
package com.torrador.app

import com.torrador.app.report.ReportReason
import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportSelectReason(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, ReportViewModel::class.java, "selectReason", "selectReason(Lcom/torrador/app/report/ReportReason;)V", 0),
    Function1<ReportReason, Any?> {
    /**
     * This makes one call per invoke with the given reason, and any state change or validation is
     * left to the view model.
     */
    override fun invoke(p1: ReportReason) {
        (receiver as ReportViewModel).selectReason(p1)
    }
}
