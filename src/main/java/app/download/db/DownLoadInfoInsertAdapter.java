/*
 * Maps a DownLoadInfo entity onto Room's insert statement. Room calls bind once per inserted
 * entity, and bind fills the eleven placeholders in the same order as the column list in
 * createQuery. Numeric fields are bound directly, while each nullable string field becomes SQL
 * NULL when it is null.
 */
package app.download.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;
import com.zm.downloadmanager.db.data.DownLoadInfo;

public final class DownLoadInfoInsertAdapter extends EntityInsertionAdapter {
   @Override
   public final void bind(SupportSQLiteStatement statement, Object object) {
      DownLoadInfo info = (DownLoadInfo) object;
      // Positions 1 to 11 must follow the column order in createQuery, so reordering either side
      // writes values into the wrong columns.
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
   }

   public DownLoadInfoInsertAdapter(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      // OR ABORT makes a constraint conflict fail this statement. nullif stores a downloadId of 0
      // as NULL: an entity with downloadId 0 binds 0 at slot 10, and the column receives NULL
      // instead.
      return "INSERT OR ABORT INTO `DownLoadInfo` (`taskId`,`path`,`totalSize`,`downloadSize`,`status`,`reason`,`mimeType`,`title`,`desc`,`downloadId`,`url`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0),?)";
   }
}
