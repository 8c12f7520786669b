/*
 * Maps a DownLoadInfo entity onto Room's update statement, overwriting every column of the row
 * whose downloadId matches the entity's own. bind fills the same eleven SET values as the insert
 * adapter, in createQuery's column order, and then binds the key a twelfth time for the WHERE
 * clause.
 */
package app.download.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;
import com.zm.downloadmanager.db.data.DownLoadInfo;

public final class DownLoadInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   @Override
   public final void bind(SupportSQLiteStatement statement, Object object) {
      DownLoadInfo info = (DownLoadInfo) object;
      // Slots 1 to 11 follow the SET list in createQuery, and the WHERE key at slot 12 must stay
      // last.
      statement.bindLong(1, info.getTaskId());
      if (info.getPath() == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, info.getPath());
      }

      statement.bindLong(3, info.getTotalSize());
      statement.bindLong(4, info.getDownloadSize());
      statement.bindLong(5, info.getStatus());
      statement.bindLong(6, info.getReason());
      if (info.getMimeType() == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, info.getMimeType());
      }

      if (info.getTitle() == null) {
         statement.bindNull(8);
      } else {
         statement.bindString(8, info.getTitle());
      }

      if (info.getDesc() == null) {
         statement.bindNull(9);
      } else {
         statement.bindString(9, info.getDesc());
      }

      statement.bindLong(10, info.getDownloadId());
      if (info.getUrl() == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, info.getUrl());
      }

      // WHERE clause key
      statement.bindLong(12, info.getDownloadId());
   }

   public DownLoadInfoUpdateAdapter(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      // Slots 10 and 12 hold the same id, so an update never changes a row's key. Unlike the
      // insert, 0 is not turned into NULL here, so an entity with downloadId 0 matches only a row
      // stored with 0. OR ABORT fails the statement on a constraint conflict.
      return "UPDATE OR ABORT `DownLoadInfo` SET `taskId` = ?,`path` = ?,`totalSize` = ?,`downloadSize` = ?,`status` = ?,`reason` = ?,`mimeType` = ?,`title` = ?,`desc` = ?,`downloadId` = ?,`url` = ? WHERE `downloadId` = ?";
   }
}
