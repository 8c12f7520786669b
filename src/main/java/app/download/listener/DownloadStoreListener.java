package app.download.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.breakpoint.BreakpointCache;
import app.download.breakpoint.BreakpointStoreHost;

import core.DownloadListener;
import core.DownloadTask;
import core.SpeedMeter;

import info.DownloadInfo;

import cause.ConnectCause;
import cause.DownloadEndCause;

import java.util.List;
import java.util.Map;

/**
 * 在回调解析阶段、转发到用户自定义阶段之前处理好
 * 缓存的存储和读取操作
 */
public abstract class DownloadStoreListener implements DownloadListener , BreakpointCache.CacheToken {

    /**
     * Shared with the cache. The constructor also sets the cache's token to this listener, so one
     * cache should back only one listener.
     */
    public final BreakpointCache store;

    public DownloadStoreListener(BreakpointCache cache) {
        this.store = cache;
        cache.token = this;
    }

    @Override
    public final void taskEnd(@NonNull DownloadTask task, @NonNull DownloadEndCause cause, @Nullable Exception realCause) {
        // Locking on the cache serialises removal of the task's snapshot, so each end is reported
        // with the snapshot as it stood when it was removed.
        synchronized (store) {
            // The snapshot leaves the pool here, so later progress or blockComplete calls for this
            // task find nothing and do nothing.
            BreakpointCache.Snapshot snapshot = (BreakpointCache.Snapshot) store.pool.remove(task, task.getInfo());
            BreakpointCache.Host host = store.host;
            if (host != null) {
                BreakpointStoreHost storeHost = (BreakpointStoreHost) host;
                SpeedMeter taskSpeed = ((BreakpointStoreHost.BreakpointSnapshot) snapshot).taskSpeed;
                // A snapshot without a task meter still reports the end, with a fresh meter that
                // has recorded nothing.
                if (taskSpeed != null) {
                    taskSpeed.finish();
                } else {
                    taskSpeed = new SpeedMeter();
                }
                BreakpointStoreHost.StoreListener listener = storeHost.listener;
                if (listener != null) {
                    listener.onTaskEnd(task, cause, realCause, taskSpeed);
                }
            }
        }
    }

    @Override
    public final void connectTrialStart(@NonNull DownloadTask task, int requestHeaderBlockCount, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public final void connectTrialEnd(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public final void connectStart(@NonNull DownloadTask task, @NonNull DownloadInfo info) {
        // connectStart passes true and connectEnd passes false to saveSnapshot; keep the two
        // paired.
        store.saveSnapshot(task, info, true);
    }

    @Override
    public final void connectEnd(@NonNull DownloadTask task, @NonNull DownloadInfo info, @NonNull ConnectCause connectCause) {
        store.saveSnapshot(task, info, false);
    }

    @Override
    public final void progress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        task.getInfo();
        // Progress for a task that has no snapshot, because it never connected or has already
        // ended, is ignored.
        BreakpointCache.Snapshot snapshot = (BreakpointCache.Snapshot) store.pool.get(task);
        if (snapshot != null) {
            // Block and total offsets grow by the same amount. For example, block 2 at 500 plus
            // 100 bytes becomes 600, and the total also rises by 100. blockIndex must already have
            // an entry.
            long blockOffset = snapshot.blockOffsets.get(blockIndex).longValue() + increaseBytes;
            snapshot.blockOffsets.put(blockIndex, blockOffset);
            snapshot.totalOffset += increaseBytes;
            BreakpointCache.Host host = store.host;
            if (host != null) {
                BreakpointStoreHost storeHost = (BreakpointStoreHost) host;
                BreakpointStoreHost.BreakpointSnapshot speedSnapshot = (BreakpointStoreHost.BreakpointSnapshot) snapshot;
                speedSnapshot.blockSpeeds.get(blockIndex).record(increaseBytes);
                speedSnapshot.taskSpeed.record(increaseBytes);
                BreakpointStoreHost.StoreListener listener = storeHost.listener;
                if (listener != null) {
                    listener.onBlockProgress(task, speedSnapshot.blockSpeeds.get(blockIndex));
                    storeHost.listener.onProgress(task, snapshot.totalOffset, speedSnapshot.taskSpeed);
                }
            }
        }
    }

    @Override
    public final void fetchProgress(@NonNull DownloadTask task, int blockIndex, long progressBytes) {
    }

    @Override
    public final void blockComplete(@NonNull DownloadTask task, int blockIndex, long blockFileLength) {
        task.getInfo();
        BreakpointCache.Snapshot snapshot = (BreakpointCache.Snapshot) store.pool.get(task);
        if (snapshot != null) {
            BreakpointCache.Host host = store.host;
            if (host != null) {
                BreakpointStoreHost storeHost = (BreakpointStoreHost) host;
                BreakpointStoreHost.BreakpointSnapshot speedSnapshot = (BreakpointStoreHost.BreakpointSnapshot) snapshot;
                // The block's meter is stopped before reporting, so the listener sees its final
                // speed.
                speedSnapshot.blockSpeeds.get(blockIndex).finish();
                BreakpointStoreHost.StoreListener listener = storeHost.listener;
                if (listener != null) {
                    listener.onBlockEnd(task, snapshot.info.getBlock(blockIndex), speedSnapshot.blockSpeeds.get(blockIndex));
                }
            } else if (store.token != null) {
                snapshot.info.getBlock(blockIndex);
            }
        }
    }
}
