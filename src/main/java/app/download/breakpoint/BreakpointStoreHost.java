package app.download.breakpoint;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;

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

        void taskUpdate(
                @NonNull DownloadTask task,
                @NonNull SpeedCalculator taskInfo
        );


        void taskEnd(
                @NonNull DownloadTask task,
                @NonNull EndCause endCause,
                @Nullable Exception realCause,
                @NonNull SpeedCalculator taskInfo
        );


        /**
         * The snapshot passed here has already been stored in the pool and, when info was
         * non-null, filled from it.
         */
        void infoReady(
                @NonNull DownloadTask task,
                @NonNull BreakpointInfo info,
                boolean fromBreakpoint,
                @NonNull BreakpointStoreHost.BreakpointSnapshot snapshot
        );

        void blockEnd(
                @NonNull DownloadTask task, BlockInfo blockInfo,
                @NonNull SpeedCalculator taskInfo
        );


        void progress(
                @NonNull DownloadTask task,
                long increaseBytes,
                @NonNull SpeedCalculator taskInfo
        );
    }

    public static final class BreakpointSnapshot extends BreakpointCache.TaskSnapshot {

        public SpeedCalculator info;
        public SparseArray<SpeedCalculator> blockInfos;

        public BreakpointSnapshot(int taskId) {
            super(taskId);
        }

        /**
         * super runs first so taskInfo, totalLength and blockLengths are set. Then one fresh
         * SpeedCalculator is added per block, using the same index keys as blockLengths. Each call
         * discards the previous infos.
         */
        @Override
        public final void fillFromInfo(@NonNull BreakpointInfo downloadInfo) {
            super.fillFromInfo(downloadInfo);
            info = new SpeedCalculator();
            blockInfos = new SparseArray<>();
            final int blockCount = downloadInfo.getBlockCount();
            for (int i = 0; i < blockCount; i++) blockInfos.put(i, new SpeedCalculator());

        }
    }
}
