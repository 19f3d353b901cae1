package com.torrador.app.messaging

/** The inbox tabs. */
enum class MessageTab { PRIMARY, REQUESTS }
