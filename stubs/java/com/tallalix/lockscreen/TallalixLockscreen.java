// Stand-in for the keyguard host's plug-in API (not served): a plain base class whose host calls go to a Host given at attach.
package com.tallalix.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class of a lock-screen plug-in. The host creates the plug-in, calls {@link #attach} once, then drives the
 * lifecycle methods directly: onCreate, onCreateView, onScreenOn/onScreenOff, onConfigurationChanged,
 * onDestroyView, onDestroy, onDetach. Everything the plug-in asks of the host goes to the {@link Host}.
 */
public abstract class TallalixLockscreen {

    /** What the plug-in can ask of the host. */
    public interface Host {
        void setStageType(int stageType);

        void setStageTitle(String title);

        /** Starts the host function named {@code key}; true if it was started. */
        boolean launch(String key);

        /** Unlocks; if {@code intent} is not null, starts it after unlocking. */
        void unlock(Intent intent);

        void requestUiFeature(long features);
    }

    private Context pluginContext;
    private Context hostContext;
    private Host host;

    /** Host entry: stores the two contexts and the host, then calls {@link #onAttach(Context)} with the host context. */
    public final void attach(Context pluginContext, Context hostContext, Host host) {
        this.pluginContext = pluginContext;
        this.hostContext = hostContext;
        this.host = host;
        onAttach(hostContext);
    }

    /** The plug-in's own context (its package and resources). */
    public Context getContext() {
        return pluginContext;
    }

    /** The host program's context. */
    public Context getHostContext() {
        return hostContext;
    }

    public void setStageType(int stageType) {
        host().setStageType(stageType);
    }

    public void setStageTitle(String title) {
        host().setStageTitle(title);
    }

    /** Asks the host to start the function {@code key}; returns a Boolean, true if it was started. */
    public Object launch(String key) {
        return Boolean.valueOf(host().launch(key));
    }

    public void unlock() {
        host().unlock(null);
    }

    public void unlock(Intent intent) {
        host().unlock(intent);
    }

    public void requestUiFeature(long features) {
        host().requestUiFeature(features);
    }

    private Host host() {
        if (host == null) {
            throw new IllegalStateException("plug-in not attached");
        }
        return host;
    }

    public void onAttach(Context context) {
    }

    public void onCreate() {
    }

    /** The plug-in's view, placed by the host in {@code parent}. The default has none. */
    public View onCreateView(ViewGroup parent) {
        return null;
    }

    public void onScreenOn() {
    }

    public void onScreenOff() {
    }

    public void onConfigurationChanged(TallalixLockscreenConfiguration newConfig) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
