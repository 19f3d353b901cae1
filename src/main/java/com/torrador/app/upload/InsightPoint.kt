/*
 * Serializable record pairing a day string with a play count that defaults to zero when omitted.
 */
package com.torrador.app.upload

import kotlinx.serialization.Serializable

@Serializable
data class InsightPoint(val day: String, val plays: Long = 0)
