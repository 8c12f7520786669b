// Stand-in for the Umeng SDK (not served): nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    /** Every event passed to onEvent / onEventObject, as {eventId, label or map text}, in call order. */
    public static final List<String[]> recorded = Collections.synchronizedList(new ArrayList<String[]>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        recorded.add(new String[] {eventId, label});
        Log.i("Umeng", "onEvent " + eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        recorded.add(new String[] {eventId, String.valueOf(map)});
        Log.i("Umeng", "onEventObject " + eventId + " " + map);
    }
}
