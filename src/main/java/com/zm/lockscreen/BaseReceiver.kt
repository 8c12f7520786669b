package com.zm.lockscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/** An exported receiver's base: a broadcast to it starts the app's process (and App); the receipt is logged. */
open class BaseReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("BaseReceiver", "${javaClass.simpleName} received ${intent.action}")
    }
}
