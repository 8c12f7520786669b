package app.download.breakpoint;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cause.DownloadEndCause;

import downloader.DownloadTask;
import downloader.TaskInfo;

import downloadinfo.BlockInfo;
import downloadinfo.DownloadInfo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * A class used for supporting the cache host: it creates the snapshots and holds the listener.
 *
 * @see BreakpointCache.CacheHost
 */
@SuppressFBWarnings("BC")
public final class BreakpointStoreHost implements BreakpointCache.CacheHost,
        SnapshotPool.SnapshotFactory<BreakpointStoreHost.BreakpointSnapshot> {

    /**
     * This may be null. BreakpointCache then skips onInfoReady.
     */
    public StoreListener listener;

    /**
     * This always returns a new, empty snapshot. Filling is left to the caller.
     */
    @Override
    public final BreakpointSnapshot createSnapshot(final int taskId) {
        return new BreakpointSnapshot(taskId);
    }

    /**
     * Receives the callbacks of a task.
     */
    public interface StoreListener {

        void onTaskStart(
                @NonNull DownloadTask task,
                @NonNull TaskInfo taskInfo
        );


        void onTaskEnd(
                @NonNull DownloadTask task,
                @NonNull DownloadEndCause endCause,
                @Nullable Exception realCause,
                @NonNull TaskInfo taskInfo
        );


        /**
         * The snapshot passed here has already been stored in the pool and, when info was
         * non-null, filled from it.
         */
        void onInfoReady(
                @NonNull DownloadTask task,
                @NonNull DownloadInfo info,
                boolean fromBreakpoint,
                @NonNull BreakpointStoreHost.BreakpointSnapshot snapshot
        );

        void onResumeFailed(
                @NonNull DownloadTask task, BlockInfo blockInfo,
                @NonNull TaskInfo taskInfo
        );


        void onProgressUpdated(
                @NonNull DownloadTask task,
                long increaseBytes,
                @NonNull TaskInfo taskInfo
        );
    }

    public static final class BreakpointSnapshot extends BreakpointCache.TaskSnapshot {

        public TaskInfo info;
        public SparseArray<TaskInfo> blockInfos;

        public BreakpointSnapshot(int taskId) {
            super(taskId);
        }

        /**
         * super runs first so taskInfo, totalLength and blockLengths are set. Then one fresh
         * TaskInfo is added per block, using the same index keys as blockLengths. Each call
         * discards the previous infos.
         */
        @Override
        public final void fillFromInfo(@NonNull DownloadInfo downloadInfo) {
            super.fillFromInfo(downloadInfo);
            info = new TaskInfo();
            blockInfos = new SparseArray<>();
            final int blockCount = downloadInfo.getBlockCount();
            for (int i = 0; i < blockCount; i++) blockInfos.put(i, new TaskInfo());

        }
    }
}
