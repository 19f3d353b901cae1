package com.torrador.app.share

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the target of an incoming shared link until it is consumed.
 */
object PendingLink {
    /**
     * Null means no link is pending. An offer that fails to parse leaves any earlier target in
     * place.
     */
    private val _target = MutableStateFlow<SharedLinks.Target?>(null)
    val target: StateFlow<SharedLinks.Target?> = _target.asStateFlow()

    /** Parse an incoming URI; ignored when it doesn't parse to a target. */
    fun offer(uri: Uri?) { SharedLinks.parse(uri)?.let { _target.value = it } }
    fun consume() { _target.value = null }
}
