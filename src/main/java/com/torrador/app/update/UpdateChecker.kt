package com.torrador.app.update

import android.content.Context
import android.util.Log

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json

/** Checks the update manifest over the network. */
class UpdateChecker(
    private val client: HttpClient = defaultClient,
    /**
     * Absolute URL of the hosted `version.json`. Blank disables the
     * check.
     */
    private val manifestUrl: String = "https://downloads.example/version.json",
    private val currentVersionCode: Int = 7,
) {
    private companion object {
        val defaultClient: HttpClient = HttpClient(OkHttp)
        val json =
            Json {
                ignoreUnknownKeys = true
                isLenient = true
            }
    }

    /**
     * Fetches the manifest and classifies it against the running build.
     * A failed fetch or a malformed manifest collapses to [UpdateState.None].
     *
     * @param force true skips the 24h throttle; false consults it.
     */
    suspend fun check(
        context: Context,
        force: Boolean = false,
    ): UpdateState {
        if (manifestUrl.isBlank()) return UpdateState.None
        UpdateManifestStore.init(context)
        if (!force && !UpdateManifestStore.isDueForCheck()) return UpdateState.None
        val manifest: VersionManifest =
            try {
                client
                    .get(manifestUrl)
                    .bodyAsText()
                    .let(json::decodeFromString)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (cause: Exception) {
                // Any network or parse failure means no update is available.
                Log.d("Torrador", "update check failed", cause)
                return UpdateState.None
            }
        // Only a successful fetch stamps the throttle, so failures retry
        // on the next check.
        UpdateManifestStore.markChecked()
        return when {
            manifest.versionCode <= currentVersionCode ->
                UpdateState.None

            // A newer version without an APK URL has nothing to
            // download yet.
            manifest.apkUrl.isBlank() ->
                UpdateState.None

            else -> {
                // Below the compatibility floor the update is
                // mandatory and cannot be dismissed.
                val forced = currentVersionCode < manifest.minSupported
                if (!forced && UpdateManifestStore.isDismissed(manifest.versionCode)) {
                    UpdateState.None
                } else {
                    UpdateState.Available(
                        versionCode = manifest.versionCode,
                        versionName = manifest.versionName.ifBlank { "a new version" },
                        summary = manifest.summary?.takeIf(String::isNotBlank),
                        apkUrl = absoluteApkUrl(manifest.apkUrl),
                        required = forced,
                    )
                }
            }
        }
    }

    /**
     * Resolves a possibly relative `apk_url` against the manifest URL.
     */
    private fun absoluteApkUrl(apkUrl: String): String {
        if (apkUrl.startsWith("http://") || apkUrl.startsWith("https://")) return apkUrl
        val origin = manifestUrl.substringBeforeLast('/', missingDelimiterValue = "")
        if (origin.isBlank()) return apkUrl
        return if (apkUrl.startsWith("/")) originOf(manifestUrl) + apkUrl else "$origin/$apkUrl"
    }

    /** `https://host[:port]` for `https://host[:port]/anything`. */
    private fun originOf(url: String): String {
        val schemeEnd = url.indexOf("://")
        if (schemeEnd < 0) return ""
        val pathStart = url.indexOf('/', schemeEnd + 3)
        return if (pathStart < 0) url else url.substring(0, pathStart)
    }
}
