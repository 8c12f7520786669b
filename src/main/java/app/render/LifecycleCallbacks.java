/*
 * Declares start, resume, stop and pause callbacks for implementers to receive.
 */
package app.render;

public interface LifecycleCallbacks {
    public void onStart();

    public void onResume();

    public void onStop();

    public void onPause();
}
