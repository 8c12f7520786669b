/*
 * Wraps the ConnectivityManager lookup as a no-argument function, so it can serve directly as a
 * lazy initializer.
 */
package com.zm.lockscreen

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityManagerProvider(private val context: Context) : () -> ConnectivityManager? {
    override fun invoke(): ConnectivityManager? {
        return context.getSystemService(ConnectivityManager::class.java)
    }
}
