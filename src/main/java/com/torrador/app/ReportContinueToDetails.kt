/*
 * Exposes ReportViewModel.continueToDetails as a no-argument Function0, carrying its owner class,
 * name and signature alongside the bound receiver.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportContinueToDetails(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, ReportViewModel::class.java, "continueToDetails", "continueToDetails()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ReportViewModel).continueToDetails()
    }
}
