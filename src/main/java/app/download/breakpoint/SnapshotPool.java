package app.download.breakpoint;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.listener.DefaultDownloadListener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * SnapshotPool, a pool contain Snapshots object,one snapshot can be fast accessed when the download task came.
 *
 */
public final class SnapshotPool<T extends SnapshotPool.Identifiable> {

    // The first stored snapshot, checked before the map
    @Nullable public volatile T lastSnapshot;
    public final SparseArray<T> snapshots;
    public final SnapshotFactory<T> factory;

    public SnapshotPool(DefaultDownloadListener.ProgressInfoFactory progressInfoFactory) {
        snapshots = new SparseArray<>();
        // progressInfoFactory must implement SnapshotFactory, or construction throws
        // ClassCastException.
        factory = (SnapshotFactory<T>) (SnapshotFactory) progressInfoFactory;
    }

    // Returns the snapshot associated with task
    @Nullable
    public final Identifiable findSnapshot(@NonNull DownloadTask task) {
        final int taskId = task.getId();
        Identifiable temp = null;

        // Only the lastSnapshot check runs under the lock. The map lookup below does not.
        synchronized (this) {
            if (lastSnapshot != null && lastSnapshot.getId() == taskId) temp = lastSnapshot;
        }
        if (temp == null) {
            temp = snapshots.get(taskId);
        }

        // findSnapshot leaves the snapshot in the pool, while takeSnapshot removes it.
        return temp;
    }

    /**
     * When a task come, calling this method to collect the information for task
     */
    @NonNull public final T takeSnapshot(
            @NonNull DownloadTask task, @Nullable BreakpointInfo info) {
        final int taskId = task.getId();
        T snapshot = null;
        // The snapshot is removed from the pool, so a second take for the same id creates a new
        // one.
        synchronized (this) {
            if (lastSnapshot != null && lastSnapshot.getId() == taskId) {
                snapshot = lastSnapshot;
                lastSnapshot = null;
            } else {
                snapshot = snapshots.get(taskId);
                snapshots.remove(taskId);
            }
        }

        // A snapshot created here is filled when info is non-null but is not stored in the pool.
        if (snapshot == null) {
            // creating information
            final BreakpointStoreHost.BreakpointSnapshot created = factory.createSnapshot(taskId);
            snapshot = (T) created;
            // cache
            if (info != null) created.fillFromInfo(info);
        }

        return snapshot;
    }

    /**
     * Generate a empty Snapshot
     */
    public interface SnapshotFactory<T extends Identifiable> {
        /**
         * This returns a BreakpointSnapshot whatever T is, and callers cast it to T unchecked.
         */
        BreakpointStoreHost.BreakpointSnapshot createSnapshot(int key);

    }

    /**
     * An item can be identified by the id.
     */
    public interface Identifiable {
        int getId();
    }
}
