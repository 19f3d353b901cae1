/*
 * Gets a Sign in with Google ID token through Credential Manager and returns it as a Result.
 * requestCredential makes a random nonce and puts its SHA-256 hex in the sign-in option.
 * getCredential sends the request and pairs the returned token with the raw nonce. Coroutine
 * cancellation is rethrown, user cancellation becomes GoogleSignInCancelled, and other errors are
 * returned as failures.
 */
package com.torrador.app.auth

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException

class GoogleSignInClient(
    private val context: Context,
) {
    /**
     * Computed once from a constant non-blank string, so this is true for every instance.
     */
    val isConfigured: Boolean = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com".isNotBlank()

    suspend fun requestCredential(): Result<GoogleCredential> {
        // A fresh UUID is made on each call, so no two requests share a nonce.
        val nonce = UUID.randomUUID().toString()
        // The request carries only the hash; the raw nonce travels with the returned credential.
        val hashedNonce = sha256(nonce)
        val option = GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .setNonce(hashedNonce)
            .build()

        return getCredential(option, nonce)
    }

    private suspend fun getCredential(option: CredentialOption, rawNonce: String): Result<GoogleCredential> {
        try {
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build()

            // Suspends while Credential Manager handles the request, which may show UI through the
            // given context.
            val response: GetCredentialResponse = CredentialManager.create(context).getCredential(context, request)
            // If the response data cannot be read as a Google ID token credential, the error falls
            // through to the final Exception branch.
            val credential = GoogleIdTokenCredential.createFrom(response.credential.data)
            Log.d("Torrador", "google credential received for ${credential.id}")
            return Result.success(GoogleCredential(credential.idToken, rawNonce))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (cancelled: GetCredentialCancellationException) {
            Log.w("Torrador", "credential request ended: type=${cancelled.type} message=${cancelled.errorMessage}")
            return Result.failure(GoogleSignInCancelled(cancelled.errorMessage?.toString()))
        } catch (empty: NoCredentialException) {
            Log.w("Torrador", "no credential available: type=${empty.type} message=${empty.errorMessage}")
            return Result.failure(empty)
        } catch (error: GetCredentialException) {
            Log.e("Torrador", "credential request failed: type=${error.type} message=${error.errorMessage}")
            return Result.failure(error)
        } catch (error: Exception) {
            Log.e("Torrador", "google credential could not be read", error)
            return Result.failure(error)
        }
    }

    /**
     * Converts each digest byte to two lowercase hex digits, so the 32-byte digest becomes a
     * 64-character string.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
