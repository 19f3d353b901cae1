package com.torrador.app.data.remote

import com.torrador.app.data.DataErrors
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.postgrest.exception.PostgrestRestException

/**
 * Turns a failed call into a line a user can read. No connection and timeouts get the offline
 * text; server answers the user can act on get their own line; anything else gets [fallback].
 */
object ErrorMessages {

    fun friendly(error: Throwable?, fallback: String): String = when {
        error == null -> fallback
        // Also covers supabase-kt's HttpRequestException, which is an IOException.
        DataErrors.isOffline(error) -> DataErrors.OFFLINE
        // 23505 is Postgres' unique violation.
        error is PostgrestRestException && error.code == "23505" -> "That already exists."
        // 42501 is Postgres' insufficient privilege, which row level security answers with.
        error is PostgrestRestException && error.code == "42501" -> "You can't do that."
        error is AuthRestException && error.statusCode < 500 -> "Your session has ended. Sign in again."
        error is RestException && error.statusCode == 401 -> "Your session has ended. Sign in again."
        error is RestException && error.statusCode == 403 -> "You can't do that."
        error is RestException && error.statusCode == 429 -> "Too many tries. Wait a minute, then try again."
        error is RestException && error.statusCode >= 500 -> "Something went wrong on our side. Try again in a moment."
        else -> fallback
    }
}
