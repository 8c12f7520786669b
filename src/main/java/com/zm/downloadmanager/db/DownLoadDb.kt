package com.zm.downloadmanager.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.download.db.DownLoadDao
import com.zm.downloadmanager.db.data.DownLoadInfo

@Database(entities = [DownLoadInfo::class], version = 2)
abstract class DownLoadDb : RoomDatabase() {
    abstract fun downloadDao(): DownLoadDao

    companion object {
        /** Version 2 added the download URL. */
        @JvmField
        val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE DownLoadInfo ADD COLUMN url TEXT")
            }
        }
    }

    object DatabaseFactory {
        @Volatile
        private var instance: DownLoadDb? = null

        fun buildDatabase(context: Context): DownLoadDb = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, DownLoadDb::class.java, "download.db")
                .addMigrations(migration1To2)
                .build().also { instance = it }
        }

        fun provideDao(context: Context): DownLoadDao = buildDatabase(context).downloadDao()
    }
}
