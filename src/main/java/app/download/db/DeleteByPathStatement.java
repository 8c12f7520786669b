/*
 * Gives Room a reusable statement that deletes every DownLoadInfo row with the path bound at
 * position 1; a NULL path matches no row.
 */
package app.download.db;

import androidx.room.SharedSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;

public final class DeleteByPathStatement extends SharedSQLiteStatement {
   public DeleteByPathStatement(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "delete from DownLoadInfo where path = ?";
   }
}
