/*
 * Connects a BreakpointCache whose snapshots are BreakpointSnapshot objects to a
 * BreakpointStoreHost that reports back to this object. Subclasses then only implement the
 * StoreListener callbacks.
 */
package app.download.listener;

import app.download.breakpoint.BreakpointCache;
import app.download.breakpoint.BreakpointStoreHost;
import app.download.breakpoint.SnapshotPool;

public abstract class DefaultDownloadListener extends DownloadStoreListener
        implements BreakpointStoreHost.StoreListener {


    public DefaultDownloadListener() {
        // The factory makes every per-task snapshot a BreakpointSnapshot, which
        // DownloadStoreListener relies on when it casts snapshots.
        super(new BreakpointCache<>(new ProgressInfoFactory()));

        BreakpointStoreHost host = new BreakpointStoreHost();
        host.listener = this;
        // store is already set by the superclass constructor, so the host can be attached here;
        // without a host no events are forwarded.
        store.host = host;
    }

    public static final class ProgressInfoFactory implements SnapshotPool.SnapshotFactory<BreakpointStoreHost.BreakpointSnapshot> {
        @Override
        public final BreakpointStoreHost.BreakpointSnapshot createSnapshot(int taskId) {
            return new BreakpointStoreHost.BreakpointSnapshot(taskId);
        }
    }
}
