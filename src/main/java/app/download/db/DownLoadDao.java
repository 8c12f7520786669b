package app.download.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zm.downloadmanager.db.data.DownLoadInfo;

import java.util.ArrayList;

import download.notification.QueryContinuation;
import app.util.lazy.j_2;
import r3.d_2;

/**
 * Room access to DownLoadInfo rows. Each method takes a continuation and returns the coroutine
 * result object. Updates match by path and change nothing when no row has that path.
 */
@Dao
public interface DownLoadDao {
    @Insert(entity = DownLoadInfo.class)
    Object insert(DownLoadInfo downLoadInfo, InsertContinuation insertContinuation);

    /**
     * Sizes are int, so values above 2,147,483,647 cannot be passed through these calls.
     */
    @Query("update DownLoadInfo set totalSize = :totalSize where path = :path")
    Object updateTotalSize(String path, int totalSize, d_2<? super j_2> continuation);

    /**
     * An empty list yields "in ()", which matches no rows.
     */
    @Query("select * from DownLoadInfo where status in (:statuses)")
    Object getByStatuses(ArrayList<Integer> statuses, QueryContinuation continuation);

    @Query("delete from DownLoadInfo where downloadId = :downloadId")
    Object deleteByDownloadId(long downloadId, DeleteContinuation continuation);

    @Query("update DownLoadInfo set status = :status,reason=:reason  where path = :path")
    Object updateStatusAndReason(String path, int status, int reason, d_2<? super j_2> continuation);

    @Query("select * from DownLoadInfo where path = :path")
    Object getByPath(String path, d_2<? super DownLoadInfo> continuation);

    @Query("select * from DownLoadInfo where downloadId = :downloadId")
    Object getByDownloadId(long downloadId, d_2<? super DownLoadInfo> continuation);

    @Query("update DownLoadInfo set downloadSize = :downloadSize where path = :path")
    Object updateDownloadSize(String path, int downloadSize, d_2<? super j_2> continuation);

}
