/*
 * Whatever throwable it receives, removes the stored runnable from the handler's pending
 * callbacks.
 */
package ui.handler

import android.os.Handler

class RemoveCallbacksAction(
    private val owner: Handler,
    callback: Runnable
) : (Throwable) -> Unit {
    private val callback: Runnable = callback

    override fun invoke(throwable: Throwable) {
        owner.removeCallbacks(callback)
    }
}
