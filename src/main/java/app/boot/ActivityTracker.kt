/*
 * Reports each resumed activity to reportEvent as event "14", tagged with the activity's class
 * name, on the default dispatcher so the main thread does not wait; every other lifecycle callback
 * is a no-op.
 */
package app.boot

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zm.lockscreen.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivityTracker(app: App) : Application.ActivityLifecycleCallbacks {
    @JvmField
    val appContext: Application = app

    override fun onActivityResumed(activity: Activity) {
        // Only the class name string is captured by the coroutine, so it never holds a reference
        // to the activity.
        val className = activity.componentName.className
        GlobalScope.launch(Dispatchers.Default) {
            reportEvent(appContext, "14", className)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
