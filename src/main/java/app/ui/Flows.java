/*
 * Holds the shared weak reference to the reused update toast.
 */
package app.ui;

import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class Flows {
    /** The one toast the update messages reuse. */
    public static WeakReference<Toast> toastRef;

    private Flows() {
    }
}
