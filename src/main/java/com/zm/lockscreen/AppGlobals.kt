package com.zm.lockscreen

import kotlinx.coroutines.flow.MutableStateFlow

object AppGlobals {
    /** Turns true once UmengInitJob has run at the App start. */
    val lockStateFlow = MutableStateFlow(false)
}
