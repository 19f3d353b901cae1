package com.torrador.app.report

/** Which step of the report flow is showing. */
enum class ReportStep { REASON, DETAILS, SENT }
