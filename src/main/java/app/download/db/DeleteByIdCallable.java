/*
 * Deletes the DownLoadInfo rows for one download id. It borrows the DAO's shared delete statement,
 * binds the id and runs the delete inside a transaction.
 */
package app.download.db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByIdCallable implements Callable<Unit> {
    public final DownLoadDaoImpl owner;
    public final long downloadId;

    public DeleteByIdCallable(DownLoadDaoImpl outer, long id) {
        this.owner = outer;
        this.downloadId = id;
    }

    @Override
    public Unit call() throws Exception {
        // The id fills placeholder 1. The finally block ends the transaction, rolling it back if
        // the delete threw, and then returns the statement to the DAO.
        SupportSQLiteStatement statement = owner.deleteStatement.acquire();
        statement.bindLong(1, this.downloadId);
        RoomDatabase database = this.owner.database;
        database.beginTransaction();

        Unit result;
        try {
            statement.executeUpdateDelete();
            this.owner.database.setTransactionSuccessful();
            result = Unit.INSTANCE;
        } finally {
            this.owner.database.endTransaction();
            this.owner.deleteStatement.release(statement);
        }

        return result;
    }
}
