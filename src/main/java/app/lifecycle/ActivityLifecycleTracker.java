/*
 * Keeps a process-wide count of started activities. Start and stop callbacks raise and lower the
 * count, and zero means none is started.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Counts the started activities, so the update knows whether the app is in the foreground. */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Example: A starts (1), B starts (2), A stops (1), B stops (0).
     */
    public static int activityCount;

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count never drops below zero, even for a stop whose start was not counted.
        if (activityCount > 0) {
            activityCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
