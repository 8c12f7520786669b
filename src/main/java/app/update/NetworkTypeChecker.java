package app.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The active network: available or not, and its type (1 Wi-Fi, 2 mobile, 0 other or none). */
public final class NetworkTypeChecker {
    private final Context context;

    public NetworkTypeChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    private NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public int getNetworkType() {
        NetworkInfo info = active();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }
}
