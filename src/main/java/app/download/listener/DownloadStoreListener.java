/*
 * Implements the download library's listener so that per-task progress is kept in a snapshot
 * inside a BreakpointCache before anything reaches user callbacks. downloadFromBreakpoint or
 * downloadFromBeginning saves the snapshot. fetchProgress adds bytes to it and to its speed
 * calculators, fetchEnd ends a block's calculator, and taskEnd removes the snapshot and reports
 * the final speed. Each stage forwards to the host's StoreListener only when both the host and the
 * listener are set.
 */
package app.download.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.breakpoint.BreakpointCache;
import app.download.breakpoint.BreakpointStoreHost;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

/**
 * 在回调解析阶段、转发到用户自定义阶段之前处理好
 * 缓存的存储和读取操作
 */
public abstract class DownloadStoreListener implements DownloadListener , BreakpointCache.CacheToken {

    /**
     * Cache of per-task snapshots; its host and token fields link back to the receivers of
     * forwarded events.
     */
    public final BreakpointCache store;

    public DownloadStoreListener(BreakpointCache cache) {
        this.store = cache;
        // Registers this object as the cache's token, which fetchEnd checks when no host is set.
        cache.token = this;
    }

    @Override
    public final void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        // Locking the cache makes removing the snapshot and reporting the end one step relative to
        // other code synchronized on the same cache.
        synchronized (store) {
            // The snapshot leaves the pool here, so later fetchProgress or fetchEnd calls for this
            // task find nothing and do nothing.
            BreakpointCache.TaskSnapshot snapshot = (BreakpointCache.TaskSnapshot) store.store.takeSnapshot(task, task.getInfo());
            BreakpointCache.CacheHost host = store.host;
            if (host != null) {
                BreakpointStoreHost storeHost = (BreakpointStoreHost) host;
                SpeedCalculator taskSpeed = ((BreakpointStoreHost.BreakpointSnapshot) snapshot).info;
                // info is the task's overall speed calculator; if it is null, a fresh calculator
                // is reported, so the listener never receives null.
                if (taskSpeed != null) {
                    taskSpeed.endTask();
                } else {
                    taskSpeed = new SpeedCalculator();
                }
                BreakpointStoreHost.StoreListener listener = storeHost.listener;
                if (listener != null) {
                    listener.taskEnd(task, cause, realCause, taskSpeed);
                }
            }
        }
    }

    @Override
    public final void connectTrialEnd(@NonNull DownloadTask task, int requestHeaderBlockCount, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public final void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public final void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
        // downloadFromBreakpoint passes true and downloadFromBeginning passes false to saveSnapshot; keep the two
        // paired.
        store.saveSnapshot(task, info, true);
    }

    @Override
    public final void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause connectCause) {
        store.saveSnapshot(task, info, false);
    }

    @Override
    public final void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        task.getInfo();
        BreakpointCache.TaskSnapshot snapshot = (BreakpointCache.TaskSnapshot) store.store.findSnapshot(task);
        // With no snapshot, meaning none was saved or taskEnd already removed it, the progress is
        // dropped.
        if (snapshot != null) {
            // Adds the increase to the block's count and to the task total, e.g. a block at 4096
            // bytes plus 1024 becomes 5120 and totalLength also grows by 1024.
            long blockOffset = snapshot.blockLengths.get(blockIndex).longValue() + increaseBytes;
            snapshot.blockLengths.put(blockIndex, blockOffset);
            snapshot.totalLength += increaseBytes;
            BreakpointCache.CacheHost host = store.host;
            if (host != null) {
                BreakpointStoreHost storeHost = (BreakpointStoreHost) host;
                BreakpointStoreHost.BreakpointSnapshot speedSnapshot = (BreakpointStoreHost.BreakpointSnapshot) snapshot;
                // Feeds the same increase to both the block's and the task's speed calculators
                // before they are reported.
                speedSnapshot.blockInfos.get(blockIndex).downloading(increaseBytes);
                speedSnapshot.info.downloading(increaseBytes);
                BreakpointStoreHost.StoreListener listener = storeHost.listener;
                if (listener != null) {
                    // For each fetch the listener gets taskUpdate for the block, then progress
                    // with the running total and the task calculator.
                    listener.taskUpdate(task, speedSnapshot.blockInfos.get(blockIndex));
                    storeHost.listener.progress(task, snapshot.totalLength, speedSnapshot.info);
                }
            }
        }
    }

    @Override
    public final void fetchStart(@NonNull DownloadTask task, int blockIndex, long progressBytes) {
    }

    @Override
    public final void fetchEnd(@NonNull DownloadTask task, int blockIndex, long blockFileLength) {
        task.getInfo();
        BreakpointCache.TaskSnapshot snapshot = (BreakpointCache.TaskSnapshot) store.store.findSnapshot(task);
        if (snapshot != null) {
            BreakpointCache.CacheHost host = store.host;
            if (host != null) {
                BreakpointStoreHost storeHost = (BreakpointStoreHost) host;
                BreakpointStoreHost.BreakpointSnapshot speedSnapshot = (BreakpointStoreHost.BreakpointSnapshot) snapshot;
                // Ends the block's speed measurement even when no listener is told.
                speedSnapshot.blockInfos.get(blockIndex).endTask();
                BreakpointStoreHost.StoreListener listener = storeHost.listener;
                if (listener != null) {
                    // blockEnd receives the block's info from the task and its finished speed
                    // calculator.
                    listener.blockEnd(task, snapshot.taskInfo.getBlock(blockIndex), speedSnapshot.blockInfos.get(blockIndex));
                }
            } else if (store.token != null) {
                snapshot.taskInfo.getBlock(blockIndex);
            }
        }
    }
}
