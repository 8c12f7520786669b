/*
 * Implements the download-record DAO on top of Room: each method hands CoroutinesRoom.execute a
 * Callable that does the database work, and returns what execute returns for the suspend call.
 * Writes (insert, three per-path updates, delete by download id) pass the transaction flag and
 * borrow prepared statements that the constructor builds once. Reads build a RoomSQLiteQuery, bind
 * its arguments and add a cancellation signal. Every Callable closes its cursor and releases its
 * statement or query in a finally block, so pooled objects go back even when the SQL fails. Rows
 * are mapped to DownLoadInfo by column name.
 */
package app.download.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;
import com.zm.downloadmanager.db.data.DownLoadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class DownLoadDaoImpl implements DownLoadDao {
    /**
     * The Room database that every statement, query and transaction here runs against.
     * DeleteByIdCallable and DownLoadInfoListCallable also read it through this field.
     */
    public final RoomDatabase database;
    public final DownLoadInfoInsertAdapter insertAdapter;

    /**
     * Prepared write statements built once and reused. Each call acquires one, binds its arguments
     * by placeholder index, executes it and releases it.
     */
    public final UpdateTotalSizeByPathStatement updateTotalSizeStatement;
    public final UpdateDownloadSizeByPathStatement updateDownloadSizeStatement;
    public final UpdateStatusByPathStatement updateStatusStatement;
    public final DeleteByDownloadIdStatement deleteStatement;

    /**
     * Builds every adapter and statement from the one database passed in, so all of them run
     * against it.
     */
    public DownLoadDaoImpl(DownLoadDb downLoadDb) {
        this.database = downLoadDb;
        this.insertAdapter = new DownLoadInfoInsertAdapter(downLoadDb);
        new DownLoadInfoUpdateAdapter(downLoadDb);
        this.updateTotalSizeStatement = new UpdateTotalSizeByPathStatement(downLoadDb);
        this.updateDownloadSizeStatement = new UpdateDownloadSizeByPathStatement(downLoadDb);
        this.updateStatusStatement = new UpdateStatusByPathStatement(downLoadDb);
        new DeleteByPathStatement(downLoadDb);
        this.deleteStatement = new DeleteByDownloadIdStatement(downLoadDb);
    }

    @Override
    public final Object insert(DownLoadInfo downLoadInfo, Continuation<? super Unit> insertContinuation) {
        // The true flag makes CoroutinesRoom run the insert inside a transaction. The returned
        // Object is either Unit or the coroutine suspension marker, as with every suspend-style
        // method here.
        return CoroutinesRoom.execute(this.database, true, new InsertDownLoadInfoCallable(this, downLoadInfo), insertContinuation);
    }

    /**
     * Sets the total size on the rows whose path matches. The binding and execution happen in
     * UpdateTotalSizeByPathCallable.
     */
    @Override
    public final Object updateTotalSize(String path, int totalSize, Continuation<? super Unit> continuation) {

        return CoroutinesRoom.execute(this.database, true, new UpdateTotalSizeByPathCallable(path, totalSize), continuation);
    }

    /**
     * Returns all rows whose status is in the given list. The SQL is built per call because the IN
     * clause needs one placeholder per element: for [1, 3] it becomes select * from DownLoadInfo
     * where status in (?,?), with 1 bound at index 1 and 3 at index 2.
     */
    @Override
    public final Object getByStatuses(ArrayList<Integer> arrayList, Continuation<? super java.util.List<DownLoadInfo>> continuation) {
        final StringBuilder newStringBuilder = StringUtil.newStringBuilder();
        newStringBuilder.append("select * from DownLoadInfo where status in (");
        final int size = arrayList.size();
        StringUtil.appendPlaceholders(newStringBuilder, size);
        newStringBuilder.append(")");
        // The query comes from Room's pool, sized to the argument count. DownLoadInfoListCallable
        // releases it after reading, so this method does not touch it again.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(newStringBuilder.toString(), size);
        final Iterator<Integer> iterator = arrayList.iterator();
        // Placeholder indexes start at 1 and advance once per element, nulls included, so the
        // bound values stay in list order.
        int n = 1;
        while (iterator.hasNext()) {
            final Integer n2 = iterator.next();
            // A null Integer is bound as SQL NULL instead of being unboxed, which would throw.
            if (n2 == null) {
                acquire.bindNull(n);
            } else {
                acquire.bindLong(n, (long) n2);
            }
            ++n;
        }
        // The false flag runs the read outside a transaction. The cancellation signal lets the
        // query be aborted if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new DownLoadInfoListCallable(this, acquire), continuation);
    }

    @Override
    public final Object deleteByDownloadId(long downloadId, Continuation<? super Unit> continuation) {
        // DeleteByIdCallable keeps this DAO so it can reach the delete statement and the database.
        return CoroutinesRoom.execute(this.database, true, new DeleteByIdCallable(this, downloadId), continuation);
    }

    @Override
    public final Object updateStatusAndReason(String path, int status, int reason, Continuation<? super Unit> continuation) {
        // Status and reason are written by one statement in one transaction, so they change
        // together for the matching path.
        return CoroutinesRoom.execute(this.database, true, new UpdateStatusByPathCallable(path, status, reason), continuation);

    }

    @Override
    public final Object getByPath(String str, Continuation<? super DownLoadInfo> continuation) {
        // Looks up the row with the given path. The caller receives null when no row matches.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from DownLoadInfo where path = ?", 1);
        acquire.bindString(1, str);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<DownLoadInfo>() {
            @Override
            public DownLoadInfo call() throws Exception {
                // Only the first row is read: if several rows share this path, the rest are
                // ignored.
                Cursor query = DBUtil.query(DownLoadDaoImpl.this.database, acquire, false, null);
                try {
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order of select *. A missing column throws.
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "taskId");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "path");
                    final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "totalSize");
                    final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "downloadSize");
                    final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "reason");
                    final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "mimeType");
                    final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "title");
                    final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "desc");
                    final int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "downloadId");
                    final int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "url");
                    DownLoadInfo downLoadInfo = null;
                    // string holds the url. It is declared outside the row check and stays null
                    // when the url column is NULL.
                    String string = null;
                    if (query.moveToFirst()) {
                        final int int1 = query.getInt(columnIndexOrThrow);
                        String string2;
                        // Each text column is tested with isNull so that SQL NULL becomes a Java
                        // null field. Integer columns are read directly.
                        if (query.isNull(columnIndexOrThrow2)) {
                            string2 = null;
                        } else {
                            string2 = query.getString(columnIndexOrThrow2);
                        }
                        final int int2 = query.getInt(columnIndexOrThrow3);
                        final int int3 = query.getInt(columnIndexOrThrow4);
                        final int int4 = query.getInt(columnIndexOrThrow5);
                        final int int5 = query.getInt(columnIndexOrThrow6);
                        String string3;
                        if (query.isNull(columnIndexOrThrow7)) {
                            string3 = null;
                        } else {
                            string3 = query.getString(columnIndexOrThrow7);
                        }
                        String string4;
                        if (query.isNull(columnIndexOrThrow8)) {
                            string4 = null;
                        } else {
                            string4 = query.getString(columnIndexOrThrow8);
                        }
                        String string5;
                        if (query.isNull(columnIndexOrThrow9)) {
                            string5 = null;
                        } else {
                            string5 = query.getString(columnIndexOrThrow9);
                        }
                        final long long1 = query.getLong(columnIndexOrThrow10);
                        if (!query.isNull(columnIndexOrThrow11)) {
                            string = query.getString(columnIndexOrThrow11);
                        }
                        // The arguments follow the constructor's order: taskId, path, totalSize,
                        // downloadSize, status, reason, mimeType, title, desc, downloadId, url.
                        downLoadInfo = new DownLoadInfo(int1, string2, int2, int3, int4, int5, string3, string4, string5, long1, string);
                    }
                    return downLoadInfo;
                } finally {
                    // The cursor is closed and the pooled query released whether the mapping
                    // succeeds or throws.
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public final Object getByDownloadId(long downloadId, Continuation<? super DownLoadInfo> continuation) {
        // Same mapping as getByPath, but keyed by the download id, bound as a long.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from DownLoadInfo where downloadId = ?", 1);
        acquire.bindLong(1, downloadId);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<DownLoadInfo>() {
            @Override
            public DownLoadInfo call() throws Exception {
                Cursor query = DBUtil.query(DownLoadDaoImpl.this.database, acquire, false, null);
                try {
                    final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "taskId");
                    final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "path");
                    final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "totalSize");
                    final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "downloadSize");
                    final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "reason");
                    final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "mimeType");
                    final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "title");
                    final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "desc");
                    final int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "downloadId");
                    final int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "url");
                    DownLoadInfo downLoadInfo = null;
                    String string = null;
                    // With an empty result, downLoadInfo stays null, and that null is what the
                    // caller gets.
                    if (query.moveToFirst()) {
                        final int int1 = query.getInt(columnIndexOrThrow);
                        String string2;
                        if (query.isNull(columnIndexOrThrow2)) {
                            string2 = null;
                        } else {
                            string2 = query.getString(columnIndexOrThrow2);
                        }
                        final int int2 = query.getInt(columnIndexOrThrow3);
                        final int int3 = query.getInt(columnIndexOrThrow4);
                        final int int4 = query.getInt(columnIndexOrThrow5);
                        final int int5 = query.getInt(columnIndexOrThrow6);
                        String string3;
                        if (query.isNull(columnIndexOrThrow7)) {
                            string3 = null;
                        } else {
                            string3 = query.getString(columnIndexOrThrow7);
                        }
                        String string4;
                        if (query.isNull(columnIndexOrThrow8)) {
                            string4 = null;
                        } else {
                            string4 = query.getString(columnIndexOrThrow8);
                        }
                        String string5;
                        if (query.isNull(columnIndexOrThrow9)) {
                            string5 = null;
                        } else {
                            string5 = query.getString(columnIndexOrThrow9);
                        }
                        final long long1 = query.getLong(columnIndexOrThrow10);
                        if (!query.isNull(columnIndexOrThrow11)) {
                            string = query.getString(columnIndexOrThrow11);
                        }
                        downLoadInfo = new DownLoadInfo(int1, string2, int2, int3, int4, int5, string3, string4, string5, long1, string);
                    }
                    return downLoadInfo;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public final Object updateDownloadSize(String path, int downloadSize, Continuation<? super Unit> continuation) {
        // The callable takes the size before the path, the reverse of this method's parameter
        // order.
        return CoroutinesRoom.execute(this.database, true, new UpdateDownloadSizeByPathCallable(downloadSize, path), continuation);

    }

    /**
     * Binds downloadSize to placeholder 1 and path to placeholder 2 of the shared statement, then
     * runs it in its own transaction.
     */
    private class UpdateDownloadSizeByPathCallable implements Callable<Unit> {
        final int downloadSize;
        final String path;
        UpdateDownloadSizeByPathCallable(int downloadSize, String path) {
            this.downloadSize = downloadSize;
            this.path = path;
        }
        @Override
        public Unit call() throws Exception {
            final SupportSQLiteStatement acquire = DownLoadDaoImpl.this.updateDownloadSizeStatement.acquire();
            acquire.bindLong(1, downloadSize);
            final String path = this.path;
            // A null path is bound explicitly as SQL NULL, since bindString is given only non-null
            // values here.
            if (path == null) {
                acquire.bindNull(2);
            } else {
                acquire.bindString(2, path);
            }
            // Binding happens before the transaction starts. setTransactionSuccessful is reached
            // only if the update does not throw; otherwise endTransaction rolls the transaction
            // back.
            DownLoadDaoImpl.this.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                DownLoadDaoImpl.this.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            }
            finally {
                // The transaction ends before the statement is released. Both steps run even on
                // failure, so the statement is never left acquired.
                DownLoadDaoImpl.this.database.endTransaction();
                DownLoadDaoImpl.this.updateDownloadSizeStatement.release(acquire);
            }
        }
    }
    /**
     * Binds status to placeholder 1, reason to 2 and path to 3. This order must match the SQL held
     * by UpdateStatusByPathStatement.
     */
    private class UpdateStatusByPathCallable implements Callable<Unit> {
        final String path;
        final int reason;
        final int status;
        UpdateStatusByPathCallable(String path, final int status, final int reason) {
            this.path = path;
            this.status = status;
            this.reason = reason;
        }
        @Override
        public Unit call() throws Exception {
            final SupportSQLiteStatement acquire = DownLoadDaoImpl.this.updateStatusStatement.acquire();
            acquire.bindLong(1, this.status);
            acquire.bindLong(2, this.reason);
            final String path = this.path;
            if (path == null) {
                acquire.bindNull(3);
            } else {
                acquire.bindString(3, path);
            }
            DownLoadDaoImpl.this.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                DownLoadDaoImpl.this.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            }
            finally {
                DownLoadDaoImpl.this.database.endTransaction();
                DownLoadDaoImpl.this.updateStatusStatement.release(acquire);
            }
        }
    }

    /**
     * Follows the same pattern as the other update callables: totalSize at placeholder 1, path at
     * 2, committed in a transaction, statement released in finally.
     */
    private class UpdateTotalSizeByPathCallable implements Callable<Unit> {
        final String path;
        final int totalSize;
        UpdateTotalSizeByPathCallable(String path, final int totalSize) {
            this.path = path;
            this.totalSize = totalSize;
        }
        @Override
        public Unit call() throws Exception {
            final SupportSQLiteStatement acquire = DownLoadDaoImpl.this.updateTotalSizeStatement.acquire();
            acquire.bindLong(1, this.totalSize);
            final String path = this.path;
            if (path == null) {
                acquire.bindNull(2);
            } else {
                acquire.bindString(2, path);
            }
            DownLoadDaoImpl.this.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                DownLoadDaoImpl.this.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            }
            finally {
                DownLoadDaoImpl.this.database.endTransaction();
                DownLoadDaoImpl.this.updateTotalSizeStatement.release(acquire);
            }
        }
    }
}
