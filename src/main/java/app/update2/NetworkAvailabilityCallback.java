/*
 * Network callback tied to an UpdateMonitor. It only logs when no network is available. When a
 * network becomes available, it sends a connectivity-change broadcast, limited to this package,
 * through the monitor's context.
 */
package app.update2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import app.util.CoroutineUtils;

final public class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
  public final UpdateMonitor monitor;

  public NetworkAvailabilityCallback(UpdateMonitor monitor) {
    super();
    this.monitor = monitor;
  }

  @Override
  public void onUnavailable() {
    String message = "registerNetworkCallback lisenerNetWorkForApi21Plus... onUnavailable";
    CoroutineUtils.error(message);
  }

  @Override
  public void onAvailable(Network network) {
    super.onAvailable(network);
    String message = "registerNetworkCallback lisenerNetWorkForApi21Plus... onAvailable";
    CoroutineUtils.info(message);

    final Intent intent = new Intent("com.tallalix.updateself.action.CONNECTIVITY_CHANGE");
    // setPackage restricts delivery to this app, so the receiver UpdateMonitor registers for this
    // action can pick it up even with RECEIVER_NOT_EXPORTED.
    intent.setPackage(monitor.context.getPackageName());
    monitor.context.sendBroadcast(intent);
  }
}
