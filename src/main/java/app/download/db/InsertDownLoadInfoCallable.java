/*
 * Runs a single DownLoadInfo insert inside a Room transaction and wraps it as a Callable that
 * returns Kotlin's Unit.
 */
package app.download.db;

import androidx.room.RoomDatabase;

import com.zm.downloadmanager.db.data.DownLoadInfo;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertDownLoadInfoCallable implements Callable<Unit> {
   public final DownLoadDaoImpl dao;
   public final DownLoadInfo info;

   public InsertDownLoadInfoCallable(DownLoadDaoImpl dao, DownLoadInfo info) {
      this.dao = dao;
      this.info = info;
   }

   @Override
   public Unit call() {
      DownLoadDaoImpl dao = this.dao;
      RoomDatabase database = dao.database;
      database.beginTransaction();

      try {
         dao.insertAdapter.insert(this.info);
         // This line runs only if insert returns normally. An exception skips it, and
         // endTransaction in finally then rolls the insert back.
         database.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         database.endTransaction();
      }
   }
}
