/*
 * Sends true on the helper's conflated channel to signal that data is ready.
 */
package com.zm.lockscreen.ui

//发送数据就绪信号的
class ReadySignalSender(private val helper: MagazineUpdateHelper) {
    suspend operator fun invoke() {
        helper.channel.send(true)
    }
}
