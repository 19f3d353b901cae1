/*
 * Wraps ReportViewModel.close as a no-argument Function0 that calls through to the receiver on
 * each invoke.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportClose(
    receiver: Any,
) : FunctionReferenceImpl(0, receiver, ReportViewModel::class.java, "close", "close()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as ReportViewModel).close()
    }
}
