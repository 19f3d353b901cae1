/*
 * Packages ReportViewModel.submit as a no-argument Function0 that calls through to the bound view
 * model on every invoke.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportSubmit(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, ReportViewModel::class.java, "submit", "submit()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ReportViewModel).submit()
    }
}
