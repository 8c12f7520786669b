/*
 * Static helper that starts a service without letting a refused start throw.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ServiceHelper {
    private ServiceHelper() {
    }

    /** Starts the service; a start the system refuses (say, from the background) is logged. */
    public static void startService(Context context, Intent intent) {
        // Any exception from startService is caught, so callers carry on as if the start went
        // through.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.w("ServiceHelper", "startService " + intent + " failed: " + e);
        }
    }
}
