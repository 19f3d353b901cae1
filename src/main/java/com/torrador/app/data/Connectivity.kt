/*
 * Keeps a process-wide online flag for observers. It starts true, is set from the active network's
 * internet capability when start runs, and then follows the default network callback. start
 * registers at most once; if registration throws, the guard is cleared so a later call can try
 * again.
 */
package com.torrador.app.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// Tracks whether the device has an internet connection.
object Connectivity {
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    private var registered = false

    fun start(context: Context) {
        if (registered) return

        val manager = context.applicationContext.getSystemService(ConnectivityManager::class.java)
            ?: return
        registered = true

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                _isOnline.value = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }

            // No onAvailable override exists, so after a loss the flag turns true again only
            // through a later capabilities change.
            override fun onLost(network: Network) {
                _isOnline.value = false
            }
        }

        val active = manager.activeNetwork
        val caps = active?.let { manager.getNetworkCapabilities(it) }
        _isOnline.value = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

        // Registration comes after the initial read, so the callback's updates replace that first
        // value.
        runCatching { manager.registerDefaultNetworkCallback(callback) }
            .onFailure { registered = false }
    }
}
