/*
 * Holds the pieces for watching connectivity: a request for internet-capable networks, a lazily
 * looked-up ConnectivityManager, and a callback that runs the launcher on availability.
 */
package com.zm.lockscreen

import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.zm.lockscreen.ui.permission.market.WhenCreatedLauncher

class NetworkMonitor(
    context: Context,
    launcher: WhenCreatedLauncher,
) {
    val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()
    val connectivityManager by lazy(ConnectivityManagerProvider(context))
    val callback = NetworkAvailabilityCallback(launcher)
}
