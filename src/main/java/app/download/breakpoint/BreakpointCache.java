package app.download.breakpoint;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.download.listener.DefaultDownloadListener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

/**
 * Keeps a snapshot per task and reports it to the host when the information of a task is ready.
 */
public final class BreakpointCache<T extends BreakpointCache.TaskSnapshot> {

	public final SnapshotPool<T> store;
	public CacheHost host;
	public CacheToken token;

	public BreakpointCache(
			final DefaultDownloadListener.ProgressInfoFactory progressInfoFactory
	) {
		store = new SnapshotPool<>(progressInfoFactory);
	}

	/**
	 * Creates a snapshot for {@code task}, stores it in the pool and passes it to the host's listener.
	 *
	 * @param fromDB forwarded to the listener as is.
	 */
	public final void saveSnapshot(@NonNull final DownloadTask task,
	                          final BreakpointInfo downloadInfo, final boolean fromDB) {

		// The first snapshot goes into lastSnapshot and later ones into the map keyed by task id.
		// A repeated id replaces the map entry, but findSnapshot still returns lastSnapshot first
		// when its id matches.
		final SnapshotPool<T> pool = store;
		// Make the snapshot of task.
		final BreakpointStoreHost.BreakpointSnapshot snapshot = pool.factory.createSnapshot(task.getId());
		synchronized (pool) {
			if (pool.lastSnapshot == null) {
				pool.lastSnapshot = (T) snapshot;
			} else {
				pool.snapshots.put(task.getId(), (T) snapshot);
			}
			// The snapshot is filled while the pool lock is held. When downloadInfo is null it
			// stays empty: totalLength 0, blockLengths null.
			if (downloadInfo != null) {
				snapshot.fillFromInfo(downloadInfo);
			}
		}

		final CacheHost cacheHost = host;
		if (cacheHost != null) {
			// The host must be a BreakpointStoreHost, or this cast throws ClassCastException.
			final BreakpointStoreHost.StoreListener listener = ((BreakpointStoreHost) cacheHost).listener;
			// hav to make sure the snapshot is ready, so that the listener can retrieve the info inside
			if (listener != null) {
				// This runs after the snapshot is stored and filled, and outside the lock. It is
				// skipped when there is no host or no listener.
				listener.infoReady(
						task, downloadInfo, fromDB, snapshot
				);
			}
		}
	}


	public static class TaskSnapshot implements SnapshotPool.Identifiable {

		public final int taskId;
		// Length
		public long totalLength;
		// Information
		public BreakpointInfo taskInfo;

		public SparseArray<Long> blockLengths;

		public TaskSnapshot(
				final int taskId) {
			this.taskId = taskId;
		}

		/**
		 * Block lengths are keyed by block index, 0 to blockCount - 1. Each call replaces the
		 * previous map and info rather than merging.
		 */
		public void fillFromInfo(@NonNull final BreakpointInfo downloadInfo) {
			taskInfo = downloadInfo;
			totalLength = (downloadInfo.getTotalOffset());

			final SparseArray<Long> blockLengths = new SparseArray<>();
			// how many block
			final int blockCount = downloadInfo.getBlockCount();
			for (int i = 0; i < blockCount; i++) {
				blockLengths.put(i, downloadInfo.getBlock(i).getCurrentOffset());
			}
			this.blockLengths = blockLengths;
		}


		@Override
		public final int getId() {
			return taskId;
		}


	}

	/**
	 * Marker type held by the cache.
	 */
	public interface CacheToken {
	}

	/**
	 * Host that receives the snapshots.
	 */
	public interface CacheHost {
	}

}
