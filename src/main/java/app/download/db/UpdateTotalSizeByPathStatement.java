/*
 * Gives Room a reusable update that sets totalSize on every row matching a path; bind the new
 * total at 1 and the path at 2.
 */
package app.download.db;

import androidx.room.SharedSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;

public final class UpdateTotalSizeByPathStatement extends SharedSQLiteStatement {
   public UpdateTotalSizeByPathStatement(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "update DownLoadInfo set totalSize = ? where path = ?";
   }
}
