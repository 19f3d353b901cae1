package com.torrador.app.auth

/** Thrown when the captcha request is cancelled. */
class CaptchaCancelledException : Exception("captcha_cancelled")
