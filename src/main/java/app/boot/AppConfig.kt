/*
 * Holds app-wide settings: the edition flag in appInfo and the application context, which must be
 * set before anything reads it.
 */
package app.boot

import android.content.Context

object AppConfig {
    /** isMeta: the calendar edition, which asks for calendar pictorials only. */
    class AppInfo(val isMeta: Boolean = false)

    val appInfo = AppInfo()

    /** The application context, set by App. */
    lateinit var context: Context
}
