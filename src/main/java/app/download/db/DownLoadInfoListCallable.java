/*
 * Maps every row returned by a prepared DownLoadInfo query into a list. getByStatuses builds and
 * binds the query and hands it over with the DAO, whose database is queried. Columns are found by
 * name, and each row becomes one DownLoadInfo. The cursor and query are released in a finally
 * block, so running this callable consumes the query.
 */
package app.download.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.zm.downloadmanager.db.data.DownLoadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DownLoadInfoListCallable implements Callable<List<DownLoadInfo>> {
    public final DownLoadDaoImpl owner;
    /**
     * A pooled query with its arguments already bound. It is released at the end of call, so each
     * instance serves one execution.
     */
    public final RoomSQLiteQuery query;
    public DownLoadInfoListCallable(DownLoadDaoImpl outerThis, RoomSQLiteQuery query) {
        this.owner = outerThis;
        this.query = query;
    }

    @Override
    public List<DownLoadInfo> call() throws Exception {
        RoomDatabase database = this.owner.database;
        RoomSQLiteQuery statement = this.query;
        // The null argument passes no cancellation signal to this query call.
        Cursor cursor = DBUtil.query(database, statement, false, null);

        List result;
        try {
            int taskIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int totalSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
            int downloadSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadSize");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int reasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "reason");
            int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mimeType");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descIndex = CursorUtil.getColumnIndexOrThrow(cursor, "desc");
            int downloadIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadId");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            // The list is presized to the row count. An empty result yields an empty list, not
            // null.
            ArrayList list = new ArrayList(cursor.getCount());

            // The cursor starts before the first row, so moveToNext visits every row once, the
            // first included.
            while(cursor.moveToNext()) {
                int taskId = cursor.getInt(taskIdIndex);
                String path;
                if (cursor.isNull(pathIndex)) {
                    path = null;
                } else {
                    path = cursor.getString(pathIndex);
                }

                int totalSize = cursor.getInt(totalSizeIndex);
                int downloadSize = cursor.getInt(downloadSizeIndex);
                int status = cursor.getInt(statusIndex);
                int reason = cursor.getInt(reasonIndex);
                String mimeType;
                if (cursor.isNull(mimeTypeIndex)) {
                    mimeType = null;
                } else {
                    mimeType = cursor.getString(mimeTypeIndex);
                }

                String title;
                if (cursor.isNull(titleIndex)) {
                    title = null;
                } else {
                    title = cursor.getString(titleIndex);
                }

                String desc;
                if (cursor.isNull(descIndex)) {
                    desc = null;
                } else {
                    desc = cursor.getString(descIndex);
                }

                long downloadId = cursor.getLong(downloadIdIndex);
                String url;
                if (cursor.isNull(urlIndex)) {
                    url = null;
                } else {
                    url = cursor.getString(urlIndex);
                }

                // The arguments must follow the DownLoadInfo constructor's order, where the ids
                // and sizes interleave with the text fields.
                list.add(new DownLoadInfo(taskId, path, totalSize, downloadSize, status, reason, mimeType, title, desc, downloadId, url));
            }

            result = list;
        } finally {
            // The cursor is closed before the query goes back to Room's pool, and both steps run
            // even when the mapping throws.
            cursor.close();
            this.query.release();
        }

        return result;
    }
}
