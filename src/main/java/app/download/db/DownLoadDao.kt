/*
 * Room DAO for DownLoadInfo rows. Rows are found by file path for size and status updates and by
 * downloadId for reads and deletes, and the download helpers combine both keys.
 */
package app.download.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.zm.downloadmanager.db.data.DownLoadInfo

import java.util.ArrayList

/**
 * Room access to DownLoadInfo rows. Each method is a suspend function. Updates match by path and
 * change nothing when no row has that path.
 */
@Dao
interface DownLoadDao {
    @Insert(entity = DownLoadInfo::class)
    suspend fun insert(downLoadInfo: DownLoadInfo)

    /**
     * Sizes are int, so values above 2,147,483,647 cannot be passed through these calls.
     */
    @Query("update DownLoadInfo set totalSize = :totalSize where path = :path")
    suspend fun updateTotalSize(path: String, totalSize: Int)

    /**
     * An empty list yields "in ()", which matches no rows.
     */
    @Query("select * from DownLoadInfo where status in (:statuses)")
    suspend fun getByStatuses(statuses: ArrayList<Int>): List<DownLoadInfo>

    /**
     * Deleting an id with no row changes nothing and raises no error.
     */
    @Query("delete from DownLoadInfo where downloadId = :downloadId")
    suspend fun deleteByDownloadId(downloadId: Long)

    /**
     * Status and reason are written together, so a reader never sees a new status with an old
     * reason from this call.
     */
    @Query("update DownLoadInfo set status = :status,reason=:reason  where path = :path")
    suspend fun updateStatusAndReason(path: String, status: Int, reason: Int)

    /**
     * Returns null when no row has this path. The download helpers rely on that to decide whether
     * to create a row.
     */
    @Query("select * from DownLoadInfo where path = :path")
    suspend fun getByPath(path: String): DownLoadInfo?

    @Query("select * from DownLoadInfo where downloadId = :downloadId")
    suspend fun getByDownloadId(downloadId: Long): DownLoadInfo?

    @Query("update DownLoadInfo set downloadSize = :downloadSize where path = :path")
    suspend fun updateDownloadSize(path: String, downloadSize: Int)

}
