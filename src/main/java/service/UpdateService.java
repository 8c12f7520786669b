/*
 * A started-only service that forwards each start intent to the UpdateSelfManager instance.
 * START_NOT_STICKY lets the system leave it stopped after killing it, and onBind returning null
 * refuses binding.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.updateself.UpdateSelfManager;

/** Hands each start intent (extra startFlag) to UpdateSelfManager. */
public class UpdateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateSelfManager.getInstance(this).handleStartIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
