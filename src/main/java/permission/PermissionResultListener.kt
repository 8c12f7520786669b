/*
 * A single-method interface, so Kotlin callers can pass a lambda to PermissionRequester.request.
 */
package permission

fun interface PermissionResultListener {
    fun onResult(result: PermissionResult)
}
