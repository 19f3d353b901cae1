package com.torrador.app.auth

/**
 * Signals that Google sign-in was cancelled by the user.
 */
class GoogleSignInCancelled(val detail: String? = null) : Exception(detail)
