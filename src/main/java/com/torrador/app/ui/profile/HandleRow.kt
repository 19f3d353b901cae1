package com.torrador.app.ui.profile

import kotlinx.serialization.Serializable

/**
 * Just the stored handle column, read directly from `profiles` when the `my_handle` RPC yields no handle.
 */
@Serializable
internal data class HandleRow(val handle: String? = null)
