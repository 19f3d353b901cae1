package com.torrador.app.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The hosted `version.json`: the newest build, where to get it and the oldest build still allowed. */
@Serializable
data class VersionManifest(
    @SerialName("version_code") val versionCode: Int,
    @SerialName("version_name") val versionName: String = "",
    @SerialName("apk_url") val apkUrl: String = "",
    @SerialName("min_supported") val minSupported: Int = 0,
    val summary: String? = null,
)
