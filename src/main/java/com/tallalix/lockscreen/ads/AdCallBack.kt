package com.tallalix.lockscreen.ads

/** Told when a feed ad is clicked. */
interface AdCallBack {
    fun onClick()
}
