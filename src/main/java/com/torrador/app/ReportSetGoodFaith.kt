/*
 * Adapts ReportViewModel.setGoodFaith, declared with a boolean parameter, into a Function1 over
 * Boolean that forwards each value to the receiver.
 */
package com.torrador.app

import com.torrador.app.report.ReportViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ReportSetGoodFaith(
    receiver: Any,
) : FunctionReferenceImpl(1, receiver, ReportViewModel::class.java, "setGoodFaith", "setGoodFaith(Z)V", 0),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) {
        (receiver as ReportViewModel).setGoodFaith(p1)
    }
}
