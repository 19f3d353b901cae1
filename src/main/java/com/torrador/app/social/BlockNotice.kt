package com.torrador.app.social

/** A one-shot message for the block flows. [isProblem] marks a failure rather than a confirmation. */
data class BlockNotice(val id: Long, val text: String, val isProblem: Boolean)
