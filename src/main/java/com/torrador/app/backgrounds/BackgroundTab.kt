package com.torrador.app.backgrounds

/** The two sections of the background dialog. */
enum class BackgroundTab(val label: String) { FEATURED("Featured"), ALL("All") }
