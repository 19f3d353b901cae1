/*
 * Turns ReportViewModel.onNameChange into a Function1 over String, passing each value to the view
 * model as received.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportNameChange(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, ReportViewModel::class.java, "onNameChange", "onNameChange(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String) {
        (receiver as ReportViewModel).onNameChange(p1)
    }
}
