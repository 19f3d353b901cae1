package com.torrador.app.auth

/**
 * Google ID token together with the raw nonce it belongs to.
 */
data class GoogleCredential(
    val idToken: String,
    val rawNonce: String,
)
