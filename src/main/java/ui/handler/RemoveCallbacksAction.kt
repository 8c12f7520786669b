package ui.handler

class RemoveCallbacksAction(
    private val owner: HandlerWrapper,
    callback: PostedRunnable
) : (Throwable) -> Unit {
    private val callback: Runnable = callback

    /**
     * The throwable is ignored; a still-pending post of callback is removed from the owner's
     * handler.
     */
    override fun invoke(throwable: Throwable) {
        owner.handler.removeCallbacks(callback)
    }
}
