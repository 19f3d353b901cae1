package com.torrador.app.auth

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.OtpType
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.cancellation.CancellationException

/**
 * Wraps Supabase Auth so the rest of the app never touches the library directly.
 *
 * Email/password + Google ID token sign-in. `signInWithGoogle` takes an ID token obtained
 * by the UI.
 */
class AuthRepository(
    private val client: SupabaseClient = SupabaseModule.client
) {
    val sessionStatus: StateFlow<SessionStatus>
        get() = client.auth.sessionStatus

    val currentUser: UserInfo?
        get() = client.auth.currentUserOrNull()

    suspend fun signUp(email: String, password: String, username: String): Result<SignUpOutcome> =
        runCatchingAuth {
            // Fetched before the request, so a captcha failure also becomes a Result failure and
            // sign-up is never called.
            val captchaToken = Captcha.token()
            val result = client.auth.signUpWith(Email) {
                this.email = email
                this.password = password
                data = buildJsonObject { put("username", username) }
                this.captchaToken = captchaToken
            }
            // A null result is reported as signed in, with no confirmation step.
            if (result == null) {
                SignUpOutcome.SIGNED_IN
            } else if (result.identities?.isEmpty() == true) {
                SignUpOutcome.ALREADY_REGISTERED
            } else {
                SignUpOutcome.EMAIL_CONFIRMATION_REQUIRED
            }
        }

    suspend fun signIn(email: String, password: String): Result<Unit> =
        runCatchingAuth {
            val captchaToken = Captcha.token()
            client.auth.signInWith(Email) {
                this.email = email
                this.password = password
                this.captchaToken = captchaToken
            }
        }

    suspend fun signInWithGoogle(idToken: String, rawNonce: String): Result<Unit> =
        runCatchingAuth {
            client.auth.signInWith(IDToken) {
                this.idToken = idToken
                this.provider = Google
                this.nonce = rawNonce
            }
        }

    /**
     * True if the signed-in account existed before this session's sign-in — the signal that
     * a Google sign-in is a RETURNING user, not a brand-new account. Supabase stamps both
     * `created_at` and `last_sign_in_at`; a gap of more than the grace window between them
     * means this sign-in wasn't the account's birth moment. The grace window absorbs the
     * milliseconds between creating the account and stamping last_sign_in_at on the very
     * first sign-in.
     */
    fun isReturningAccount(): Boolean {
        val user = client.auth.currentUserOrNull() ?: return false
        val createdAt = user.createdAt?.toEpochMilliseconds() ?: return false
        val lastSignInAt = user.lastSignInAt?.toEpochMilliseconds() ?: return false
        // Strictly greater than the window. Created at 12:00:00.000 and stamped at 12:00:00.400 is
        // a 400 ms gap, within 60,000, so the account counts as new. A sign-in an hour later gives
        // 3,600,000 ms, so it counts as returning. No user or a missing timestamp also yields
        // false.
        return lastSignInAt - createdAt > NEW_ACCOUNT_WINDOW_MS
    }

    suspend fun verifySignUpCode(email: String, code: String): Result<Unit> =
        runCatchingAuth {
            client.auth.verifyEmailOtp(OtpType.Email.SIGNUP, email, code)
        }

    suspend fun resendSignUpCode(email: String): Result<Unit> =
        runCatchingAuth {
            client.auth.resendEmail(OtpType.Email.SIGNUP, email, Captcha.token())
        }

    suspend fun sendPasswordResetCode(email: String): Result<Unit> =
        runCatchingAuth {
            client.auth.resetPasswordForEmail(email, captchaToken = Captcha.token())
        }

    suspend fun verifyRecoveryCode(email: String, code: String): Result<Unit> =
        runCatchingAuth {
            client.auth.verifyEmailOtp(OtpType.Email.RECOVERY, email, code)
        }

    suspend fun updatePassword(newPassword: String): Result<Unit> =
        runCatchingAuth {
            client.auth.updateUser { password = newPassword }
        }

    /**
     * Permanently deletes the signed-in account via the delete_my_account RPC.
     */
    suspend fun deleteMyAccount(): Result<Unit> =
        runCatchingAuth {
            // The RPC response is ignored; the block's value is coerced to Unit.
            client.postgrest.rpc("delete_my_account")
        }

    suspend fun signOut(): Result<Unit> =
        runCatchingAuth {
            client.auth.signOut()
        }

    /**
     * The signed-in session (carries refresh_token + user id), or null.
     */
    val currentSession: UserSession?
        get() = client.auth.currentSessionOrNull()

    /**
     * Swaps the active session to another known account via its refresh token. Refreshes it
     * (new access token) and installs it as current. On failure (revoked/expired refresh
     * token) returns failure so the caller can drop that account and prompt sign-in.
     */
    suspend fun switchToAccount(refreshToken: String): Result<UserSession> =
        runCatchingAuth {
            val session = client.auth.refreshSession(refreshToken)
            // The refresh runs first, so a revoked or expired token throws before anything is
            // imported and the current session stays in place.
            client.auth.importSession(session)
            session
        }

    /**
     * Removes the current session from the local store WITHOUT calling the logout endpoint,
     * so the account's token is not revoked server-side.
     */
    suspend fun clearLocalSession(): Result<Unit> =
        runCatchingAuth {
            client.auth.clearSession()
        }

    /**
     * Inline so the block can call suspend functions when used inside the suspend methods above.
     */
    private inline fun <T> runCatchingAuth(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation must propagate, or a cancelled coroutine would carry on as if the call
            // had merely failed. The broader Exception catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    private companion object {
        // Grace window between account creation and the first sign-in stamp.
        const val NEW_ACCOUNT_WINDOW_MS = 60_000L
    }
}
