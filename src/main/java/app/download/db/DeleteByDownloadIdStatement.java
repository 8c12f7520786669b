/*
 * Gives Room a reusable statement that deletes every DownLoadInfo row whose downloadId equals the
 * value the caller binds at position 1.
 */
package app.download.db;

import androidx.room.SharedSQLiteStatement;

import com.zm.downloadmanager.db.DownLoadDb;

public final class DeleteByDownloadIdStatement extends SharedSQLiteStatement {
   public DeleteByDownloadIdStatement(DownLoadDb db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "delete from DownLoadInfo where downloadId = ?";
   }
}
