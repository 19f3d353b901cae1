/*
 * Maps an auth failure to one sentence a user can act on by lowercasing the error's text and
 * searching it for known codes and phrases. friendlyMessage logs the failure, joins the message,
 * cause message and class name, then walks an ordered list of checks where the first hit wins, so
 * a narrower phrase must sit above any broader one that it contains. isEmailNotConfirmed runs a
 * smaller form of the same test, so the view model can branch on that case before any message is
 * built.
 */
package com.torrador.app.auth

import android.util.Log
import java.util.Locale

/**
 * Turns auth failures into messages a user can act on.
 *
 * Matches on `<message> <cause message> <className>`, lowercased, so both error
 * codes and English messages in the text we receive are recognised.
 */
object AuthErrors {

    /** True when the error says the email has not been confirmed yet. */
    fun isEmailNotConfirmed(error: Throwable): Boolean {
        // Unlike friendlyMessage, this blob leaves out the class name, and a null message or cause
        // only adds an empty string.
        val blob = listOf(error.message.orEmpty(), error.cause?.message.orEmpty())
            .joinToString(" ")
            .lowercase()
        return blob.containsAny("email_not_confirmed", "email not confirmed")
    }

    /**
     * Always returns a message: when nothing matches, the last two branches pick a generic text
     * from signingUp, which also decides how an already-registered error reads.
     */
    fun friendlyMessage(error: Throwable, signingUp: Boolean): String {
        Log.w("Torrador", "auth failed (signingUp=$signingUp)", error)
        val blob = listOf(
            error.message.orEmpty(),
            error.cause?.message.orEmpty(),
            error::class.simpleName.orEmpty(),
        )
            .joinToString(" ")
            .lowercase()

        // Example: message "Invalid login credentials" with no cause gives "invalid login
        // credentials " plus the lowercased class name, which passes the banned and captcha checks
        // and stops at invalid_credentials.
        return when {
            blob.containsAny("user_banned", "user is banned", "account is banned") ->
                "This account is closed. If you deleted it, the email can be used for a new account " +
                    "14 days after you did. Email help@support.example if that is not what you expected."

            // Must stay above the plain captcha check, because "captcha_cancelled" also contains
            // "captcha" and would otherwise get the failed-check text.
            blob.containsAny("captcha_cancelled") ->
                "The security check was closed. Try again when you're ready."

            // Checked before invalid_credentials so a failed security check is reported as such.
            blob.containsAny("captcha") ->
                "The security check didn't go through. Try again."

            blob.containsAny("invalid_credentials", "invalid login credentials") ->
                "That email or password is not right. Check them and try again."

            blob.containsAny("email_not_confirmed", "email not confirmed") ->
                "Confirm your email first. Check your inbox for the code we sent."

            blob.containsAny("otp_expired", "token has expired", "invalid or has expired") ->
                "That code has expired. Ask for a new one."

            blob.containsAny("invalid_otp", "token is invalid") ->
                "That code is not right. Check it and try again."

            // The email-specific limit is caught here, before the general rate-limit branch lower
            // down, which has the wording about attempts.
            blob.containsAny("over_email_send_rate_limit", "email rate limit") ->
                "Too many emails for now. Wait a minute, then ask for another code."

            blob.containsAny("email_address_not_authorized", "email address not authorized") ->
                "We could not send the email right now. Try again later, or sign up with Google."

            // On log-in this gives the same text as wrong credentials instead of saying the
            // account exists.
            blob.containsAny("user_already_exists", "already registered", "already been registered") -> {
                if (signingUp) {
                    "There is already an account with that email. Log in instead."
                } else {
                    "That email or password is not right. Check them and try again."
                }
            }

            blob.containsAny("weak_password", "password should be") ->
                "That password is too weak. Use at least 6 characters, and mix in a number or a symbol."

            blob.containsAny("same_password") ->
                "That is already your password. Choose a different one."

            blob.containsAny(
                "over_email_send_rate_limit",
                "over_request_rate_limit",
                "rate limit",
                "too many requests",
                "429",
            ) ->
                "Too many attempts. Wait a minute, then try again."

            blob.containsAny("validation_failed", "unable to validate email", "invalid email") ->
                "That does not look like a valid email address."

            blob.containsAny("user_banned") ->
                "This account has been suspended. Contact support if you think that is a mistake."

            blob.containsAny("signup_disabled", "signups not allowed") ->
                "New accounts are closed at the moment."

            // Because the class name is in the blob, an exception with no message can still match;
            // UnknownHostException, lowercased, contains "unknownhost".
            blob.containsAny(
                "unable to resolve host",
                "failed to connect",
                "unknownhost",
                "connectexception",
                "sockettimeout",
                "timeout",
                "network is unreachable",
                "no address associated",
            ) ->
                "Cannot reach the server. Check your connection and try again."

            signingUp -> "Could not create that account. Please try again."
            else -> "Could not log you in. Please try again."
        }
    }

    /**
     * A plain case-sensitive substring test, so callers lowercase first and pass lowercase
     * needles; with no needles it returns false.
     */
    private fun String.containsAny(vararg needles: String): Boolean =
        needles.any { this.contains(it) }
}
