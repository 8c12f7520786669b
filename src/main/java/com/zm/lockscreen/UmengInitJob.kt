package com.zm.lockscreen

class UmengInitJob {

    suspend fun run() {
        // Emits true on umengInitializedFlow; nothing else happens in this job.
        AppGlobals.umengInitializedFlow.emit(true)
    }

}
