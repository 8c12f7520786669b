/*
 * Gives Room a reusable update that sets status and reason on every row matching a path; bind
 * status at 1, reason at 2 and path at 3.
 */
package app.download.db;

import androidx.room.SharedSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;

public final class UpdateStatusByPathStatement extends SharedSQLiteStatement {
   public UpdateStatusByPathStatement(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "update DownLoadInfo set status = ?,reason=?  where path = ?";
   }
}
