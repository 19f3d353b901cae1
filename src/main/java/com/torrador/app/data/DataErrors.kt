/*
 * Decides whether an error means a connection failure by walking its cause chain, and returns
 * either the fixed offline text or the caller's fallback.
 */
package com.torrador.app.data

import java.io.IOException

object DataErrors {
    const val OFFLINE = "No connection."

    fun isOffline(error: Throwable?): Boolean {
        var cause: Throwable? = error
        while (cause != null) {
            when (cause) {
                is IOException -> return true
            }
            // Any exception whose simple class name contains Timeout counts as offline, whatever
            // its type.
            val name = cause::class.java.simpleName
            if (name.contains("Timeout", ignoreCase = true)) return true
            cause = cause.cause
        }
        return false
    }

    fun message(error: Throwable?, fallback: String): String =
        if (isOffline(error)) OFFLINE else fallback
}
