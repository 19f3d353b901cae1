package com.torrador.app

/** The signed-in user's id and email. */
data class SignedInUser(val id: String?, val email: String?)
