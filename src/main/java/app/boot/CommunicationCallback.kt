/*
 * Callbacks a page implements to react to the data service's broadcasts, from progress updates to
 * finished or failed data work.
 */
package app.boot

/** What the page does on the data service's broadcasts (see CommunicationReceiver). */
interface CommunicationCallback {
    fun requestPermission()
    fun append()
    fun updated()
    fun refresh()
    fun onProcess(process: Int)
    fun clearData()
    fun clearDataCompleted()
    fun updateFailed()
}
