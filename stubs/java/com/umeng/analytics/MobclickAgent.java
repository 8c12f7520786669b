// Stand-in for the Umeng SDK (not served): nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobclickAgent {
    /** Every event passed to onEvent, as {eventId, label}, in call order. */
    public static final List<String[]> recorded = Collections.synchronizedList(new ArrayList<String[]>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        recorded.add(new String[] {eventId, label});
        Log.i("Umeng", "onEvent " + eventId + " " + label);
    }
}
