/*
 * Wraps ReportViewModel.selectArea as a Function1 over ViolationArea.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import com.torrador.app.report.ViolationArea
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportSelectArea(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, ReportViewModel::class.java, "selectArea", "selectArea(Lcom/torrador/app/report/ViolationArea;)V", 0),
    Function1<ViolationArea, Any?> {
    /**
     * The cast throws ClassCastException if the bound receiver is not a ReportViewModel; otherwise
     * the chosen area is forwarded unchanged.
     */
    override fun invoke(p1: ViolationArea) {
        (receiver as ReportViewModel).selectArea(p1)
    }
}
