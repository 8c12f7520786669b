/*
 * Runs the given launcher whenever the connectivity callback reports a network as available; other
 * events keep their default handling.
 */
package com.zm.lockscreen

import android.net.ConnectivityManager
import android.net.Network
import com.zm.lockscreen.ui.permission.market.WhenCreatedLauncher

class NetworkAvailabilityCallback(private val callback: WhenCreatedLauncher)
    : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        callback()
    }
}
