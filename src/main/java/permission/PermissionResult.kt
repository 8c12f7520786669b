package permission

/** The permissions a request got an answer for, granted or not (none when the request was cancelled). */
class PermissionResult(val permissions: List<String>)
