/*
 * Gives Room a reusable update that sets downloadSize on every row matching a path; bind the new
 * size at 1 and the path at 2.
 */
package app.download.db;

import androidx.room.SharedSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;

public final class UpdateDownloadSizeByPathStatement extends SharedSQLiteStatement {
   public UpdateDownloadSizeByPathStatement(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "update DownLoadInfo set downloadSize = ? where path = ?";
   }
}
