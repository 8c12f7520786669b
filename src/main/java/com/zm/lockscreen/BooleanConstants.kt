package com.zm.lockscreen

/** Build switches. */
object BooleanConstants {
    const val supportAd = true
    const val splashAdEnabled = true
}
