package com.torrador.app.auth

/**
 * The weak-password text in AuthErrors also says 6, so change both together.
 */
const val MIN_PASSWORD_LENGTH = 6

const val CODE_LENGTH = 6

private const val INSTANT_CANCEL_MS = 1500L
