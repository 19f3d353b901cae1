package com.torrador.app

import android.app.Activity
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/**
 * Stands in for the phone's Google credential provider (the Google account picker of Play services).
 * androidx.credentials finds it as it finds a phone maker's provider: the framework's credential
 * service is gone, and a service in the app's package info names it in the meta-data
 * `androidx.credentials.CREDENTIAL_PROVIDER_KEY`. A Sign in with Google request gets a Google ID-token
 * credential for [account], the token `test-google:<email>:<the request's nonce>` as the replacement
 * server's id_token grant reads it; with no account it answers as a phone with no Google account.
 */
class GoogleAccountProvider(context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
        val email = account
        executor.execute {
            if (email == null || option == null) callback.onError(NoCredentialException("No credentials available"))
            else callback.onResult(GetCredentialResponse(
                GoogleIdTokenCredential.Builder().setId(email).setIdToken("test-google:$email:${option.nonce}").build()))
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = Unit

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = Unit

    companion object {
        /** The Google account on the phone; null for none. */
        var account: String? = null
    }
}

/** Puts [GoogleAccountProvider] on the phone of [activity], signed into Google as [email] (null: no Google account). */
fun googleAccountOnPhone(activity: Activity, email: String?) {
    GoogleAccountProvider.account = email
    Shadow.extract<ShadowContextImpl>(activity.baseContext).removeSystemService(Context.CREDENTIAL_SERVICE)
    shadowOf(activity.packageManager).addOrUpdateService(ServiceInfo().apply {
        packageName = activity.packageName
        name = GoogleAccountProvider::class.java.name
        metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", name) }
    })
}
