package com.zm.lockscreen

class UmengInitJob {

    suspend fun run() {
        // Emits true on lockStateFlow; nothing else happens in this job.
        AppGlobals.lockStateFlow.emit(true)
    }

}
