/*
 * Adapts ReportViewModel.onDetailsChange into a Function1 over String. The text reaches the view
 * model unchanged; an empty string is forwarded like any other.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportDetailsChange(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, ReportViewModel::class.java, "onDetailsChange", "onDetailsChange(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String) {
        (receiver as ReportViewModel).onDetailsChange(p1)
    }
}
