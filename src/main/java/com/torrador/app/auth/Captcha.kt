package com.torrador.app.auth

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Captcha bridge: lets a caller request a captcha token and suspend until the pending
 * [Request] published on [request] is answered.
 *
 * Requests are serialised (one at a time) so a single pending request maps to one waiter.
 */
object Captcha {

    /** Address of the captcha page. */
    const val PAGE_URL = "https://app-host.example/captcha"

    /** Outcome delivered back to the awaiting caller. */
    sealed interface Result {
        data class Token(val value: String) : Result
        /** No token (also used on timeout); the caller proceeds without one. */
        data object Skip : Result
        data object Cancelled : Result
    }

    /** A pending captcha request; [answer] completes when a result is delivered. */
    class Request(internal val answer: CompletableDeferred<Result>)

    private val _request = MutableStateFlow<Request?>(null)
    val request: StateFlow<Request?> = _request.asStateFlow()

    private val lock = Mutex()

    /** Suspends until the captcha is solved (or skipped) and returns the token, if any. */
    suspend fun token(): String? = lock.withLock {
        val answer = CompletableDeferred<Result>()
        val pending = Request(answer)
        _request.value = pending
        val result = try {
            // A timeout yields null, which the fallback below treats as Skip.
            withTimeoutOrNull(CaptchaTimeoutMs) { answer.await() }
        } finally {
            // Runs on timeout, completion or cancellation, so no stale request stays published.
            _request.value = null
        }
        when (val out = result ?: Result.Skip) {
            is Result.Token -> out.value
            Result.Skip -> null
            // Cancel throws instead of returning null, so callers can tell it apart from Skip.
            Result.Cancelled -> throw CaptchaCancelledException()
        }
    }

    // Completes a pending request with the given result.
    internal fun answer(request: Request, result: Result) {
        // A repeated answer is ignored because the deferred completes only once; after a timeout
        // nobody awaits it.
        request.answer.complete(result)
    }
}

/**
 * 60 seconds per request.
 */
private const val CaptchaTimeoutMs = 60_000L
